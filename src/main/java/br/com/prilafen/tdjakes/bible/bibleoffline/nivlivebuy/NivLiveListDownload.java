/*
 * Lists the books of the selected Bible version, marks those whose chapter audio files are all
 * stored on the device, and on a tap queues that book's missing chapter files with the system
 * DownloadManager. onCreate builds the rows, the tap listener starts a download and sets the
 * shared fields bookName, chapterCount, selectedPosition, downloadId and downloading, and the
 * broadcast receiver reads those same fields on each completed download to update the tapped row's
 * progress or icon. A new book can only be started while downloading is false, and the flag is set
 * after a book's chapters are queued and cleared when its last-queued chapter succeeds, fails or
 * has no row. A storage permission request may interrupt a tap, and a granted result replays the
 * tap on the saved row. The menu can delete the stored files and restart the activity.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.android.resources.BookItem;
import br.com.prilafen.tdjakes.bible.android.resources.ProgressListAdapter;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NivLiveListDownload extends AppCompatActivity {

    RecyclerView bookList;
    /**
     * One row model per book, index-aligned with bookNames; being static it is shared by every
     * instance of the activity and replaced each time onCreate runs.
     */
    static private List<BookItem> downloadItems;
    ProgressListAdapter adapter;
    private DownloadManager downloadManager;
    private SharedPreferences prefs;
    /**
     * Holds only the id of the most recently enqueued chapter, because each enqueue overwrites it;
     * the receiver queries this one id on every completion broadcast.
     */
    private long downloadId;
    BroadcastReceiver downloadReceiver;
    String[] bookNames;
    /**
     * Maps a list position to a book number; it is filled as the identity, so position i is book
     * i.
     */
    Integer[] bookIndexes;
    /**
     * Per book, 1 when every chapter file is on disk and 0 otherwise; it decides which icon the
     * row starts with.
     */
    Integer[] downloaded;
    /**
     * True from the moment a book's chapters are queued until its last chapter succeeds, fails or
     * vanishes; while true, taps on other books only show a message.
     */
    boolean downloading;
    /**
     * selectedPosition is the row the receiver, showDownloadEnded and the permission replay all
     * act on.
     */
    int themeMode, sortMode,chapterCount, selectedPosition;
    /**
     * bookName first holds the last read book from preferences for the initial scroll, then is
     * replaced by the book code of the book being downloaded, which the receiver uses to build
     * chapter file names.
     */
    String versionCode,bookName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);

        // Activates saved theme mode
        themeMode = prefs.getInt("modo", 0);
        // The theme is applied before setContentView so the layout inflates with its colors.
        if (themeMode >= 1)
            setTheme(BibleUtils.getThemeId(themeMode, true));
        setContentView(R.layout.livrolistanofab);
        // Try to display back arrow

        try {
            // getSupportActionBar can return null when the theme has no action bar; the resulting
            // exception is swallowed and the arrow is simply not shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}

        this.setTitle(getString(R.string.nivtextmenu));
        // Get preferences

        bookName = prefs.getString("livro", "");

        // Loads the book names of the selected version

        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        // The length of this array sizes bookIndexes, downloaded and the row list, so all three
        // stay index-aligned with it.
        bookNames = BibleUtils.getBookNames(versionCode,this);

        bookIndexes = new Integer[bookNames.length];
        downloaded = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        chapterCount = 0;
        selectedPosition = 0;
        downloading = false;

        String[] livros = null;
        // Chooses between the Portuguese and English book array resources by matching the version
        // code.
        if (versionCode.contentEquals("")
                || versionCode.contentEquals("") || versionCode.contentEquals("")
                || versionCode.contentEquals("") || versionCode.contentEquals("portuguese")
                || versionCode.contentEquals("nvipt") || versionCode.contentEquals("")
                || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga")
                || versionCode.contains("sqlite") || versionCode.contains("apostolica")
                || versionCode.contains("") || versionCode.contains("") || versionCode.contains("")) {
            livros = this.getResources().getStringArray(R.array.ablivros_pt);
        } else {
            livros = this.getResources().getStringArray(R.array.ablivros_en);
        }
        for (int i = 0; i < bookNames.length; i++){
            bookIndexes[i] = i;
            downloaded[i] = 0;
        }
        File folderDownload = getApplicationContext().getExternalFilesDir(null);
        // This folder is the same one the downloads write to, since the request destination is the
        // package name, version and mp3 under the app's external files directory.
        File folderFiles = new File(folderDownload, "/" + getPackageName() + "/" + versionCode + "/mp3");
        // listFiles returns null when the folder does not exist yet, in which case every book
        // keeps downloaded at 0.
        File[] downloadedFiles = folderFiles.listFiles();
        if (downloadedFiles != null) {
            int filesLength = 0;
            // A book counts as downloaded when all of its chapter files are present
            for (int i = 0; i < bookNames.length; i++) {
                String currentIndex = BibleUtils.getBookCode(i);
                int lengthExpected = BibleUtils.getChapterCount(currentIndex);
                filesLength = 0;
                for (int j = 0; j < downloadedFiles.length; j++) {
                    // A file counts as one chapter of the book when the first three characters of
                    // its name equal the book code, matching the code_n.mp3 names the downloads
                    // use.
                    if (downloadedFiles[j].getName().substring(0, 3).contentEquals(currentIndex)) {
                        filesLength++;
                    }
                }
                // Only an exact match marks a book complete; for example, a book of 5 chapters
                // with 4 stored files stays at 0 and keeps the cloud icon.
                if (filesLength == lengthExpected)
                    downloaded[i] = 1;
            }
        }
        bookList = findViewById(R.id.myList);
        bookList.setHasFixedSize(true);
        bookList.setItemAnimator(new DefaultItemAnimator());

        // Creates LayoutManager
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        // The list is scrolled to the last read book before the layout manager is attached; with
        // sortMode 1 the position is looked up in bookIndexes, which, being the identity, gives
        // the same index.
        int indexBook = BibleUtils.getBookIndex(bookName);
        if (this.sortMode == 1)
            indexBook = Arrays.asList(bookIndexes).indexOf(indexBook);

        lm.scrollToPositionWithOffset(indexBook, 0);
        bookList.setLayoutManager(lm);

        downloadItems = new ArrayList<BookItem>();
        for (int i = 0; i < bookNames.length; i++){
            BookItem item = new BookItem();
            item.title = bookNames[i];
            VectorDrawableCompat download = VectorDrawableCompat.create(getResources(),br.com.prilafen.nivlive.R.drawable.ic_cloud_download_black_24dp, this.getTheme());
            // Complete books swap the cloud icon for the save icon.
            if (downloaded[i]== 1)
                download = VectorDrawableCompat.create(getResources(),br.com.prilafen.nivlive.R.drawable.ic_save_black_24dp, this.getTheme());

            // Theme mode 1 tints every icon white; this same tint is repeated wherever a row is
            // rebuilt.
            if (themeMode == 1) {
                download.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            item.image = download;
            item.progressVisibility = View.INVISIBLE;
            downloadItems.add(item);
        }

        adapter = new ProgressListAdapter(downloadItems, new ProgressListAdapter.OnProgressItemClickListener() {
            @Override
            public void onProgressItemClick(View view, int position) {
                // Runtime permissions exist only from Android M, so older devices skip the check
                // and go straight to the download branch.
                if (ContextCompat.checkSelfPermission(NivLiveListDownload.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Tapped again once the permission is granted; a running download keeps its row
                    selectedPosition = position;

                    requestStoragePermission();
                } else {
                    try{
                        if (!downloading) {
                            // The tapped position is mapped to a book number and then to the book
                            // code that names its chapter files.
                            String currentIndex = BibleUtils.getBookCode(bookIndexes[position]);
                            bookName = currentIndex;
                            chapterCount = BibleUtils.getChapterCount(currentIndex);
                            // The DownloadManager reference is stored here on the first download,
                            // and the receiver later queries through it.
                            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            int dCount = 0;
                            // Enqueues every chapter of the book that is not stored yet
                            for (int i = 1; i <= chapterCount; i++) {
                                File folderDownload = getApplicationContext().getExternalFilesDir(null);
                                // Chapters are numbered from 1, so a book's files run from
                                // code_1.mp3 to code_n.mp3, with n its chapter count.
                                File folderFiles = new File(folderDownload, "/" + getPackageName() + "/" + versionCode + "/mp3/"+currentIndex+"_"+i+".mp3");
                                File fileExist = folderFiles;
                                if (!fileExist.exists()) {
                                    DownloadManager.Request request = null;

                                    request = new DownloadManager.Request(
                                            Uri.parse("https://cdn.example/audio/niv/16/" + currentIndex+"_"+i+""));

                                    // The destination is relative to the app's external files
                                    // directory, so the file lands exactly where the existence
                                    // check above looks.
                                    request.setDestinationInExternalFilesDir(getApplicationContext(),getPackageName() + "/" + versionCode + "/mp3", currentIndex+"_"+i+".mp3");
                                    request.setTitle(bookNames[position]+" "+i);

                                    // Each enqueue overwrites downloadId, so after the loop it
                                    // names the last missing chapter.
                                    downloadId = downloadManager.enqueue(request);
                                    dCount++;
                                }
                            }
                            // When every chapter already exists nothing is queued, the row stays
                            // as it was and downloading remains false.
                            if (dCount > 0) {
                                selectedPosition = position;
                                BookItem item = new BookItem();
                                item.title = bookNames[position];
                                VectorDrawableCompat download = VectorDrawableCompat.create(getResources(),R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    download.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item.image = download;
                                // The row swaps its icon for a progress bar starting at 0 until
                                // the receiver reports progress or completion.
                                item.imageVisibility = View.INVISIBLE;
                                item.progressVisibility = View.VISIBLE;
                                item.progress = 0;
                                downloadItems.set(position, item);
                                adapter.notifyDataSetChanged();
                                downloading = true;
                            }
                        } else {
                            // A tap while another book is downloading only shows this message and
                            // queues nothing.
                            Snackbar.make(view, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }catch (Exception e){}
                }
            }
        });
        try{
            bookList.setAdapter(adapter);
        }catch(Exception e){}


        // Runs on each download-complete broadcast and reports on the whole book by checking only
        // the last-queued chapter's status and counting the files on disk.
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        // Checks the state of the last enqueued download
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Only the last-queued id is queried; while earlier chapters finish it is
                        // usually still running, which drives the progress branch.
                        query.setFilterById(NivLiveListDownload.this.downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_RUNNING == c.getInt(columnIndex)) {
                                int dCount = 0;
                                for (int i = 1; i <= chapterCount; i++) {
                                    File folderDownload = getApplicationContext().getExternalFilesDir(null);
                                    File folderFiles = new File(folderDownload, "/" + getPackageName() + "/" + versionCode + "/mp3/"+bookName+"_"+i+".mp3");
                                    File fileExist = folderFiles;
                                    if (fileExist.exists()) {
                                        dCount++;
                                    }
                                }
                                // Progress is the share of chapter files present, by integer
                                // division; for example, 20 of 50 chapters gives 20 * 100 / 50 =
                                // 40, and 1 of 3 gives 33.
                                int progress = dCount * 100 / chapterCount;
                                BookItem item = new BookItem();
                                item.title = bookNames[selectedPosition];
                                VectorDrawableCompat download = VectorDrawableCompat.create(getResources(),br.com.prilafen.nivlive.R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    download.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item.image = download;
                                item.imageVisibility = View.INVISIBLE;
                                item.progressVisibility = View.VISIBLE;
                                item.progress = progress;
                                downloadItems.set(selectedPosition, item);
                                adapter.notifyDataSetChanged();
                            }
                            // Success of the last-queued chapter ends the book's download: the
                            // save icon returns, the progress bar hides and new taps are accepted
                            // again.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                BookItem item = new BookItem();
                                item.title = bookNames[selectedPosition];
                                VectorDrawableCompat download = VectorDrawableCompat.create(getResources(),br.com.prilafen.nivlive.R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    download.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item.image = download;
                                item.imageVisibility = View.VISIBLE;
                                item.progressVisibility = View.INVISIBLE;
                                downloadItems.set(selectedPosition, item);
                                adapter.notifyDataSetChanged();
                                downloading = false;
                            }
                            if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                showDownloadEnded();
                            }
                        } else if (downloading) {
                            // A cancelled download leaves no row
                            showDownloadEnded();
                        }
                        // The cursor is closed whether or not a row was found.
                        c.close();
                    }
                } catch (Exception e) {

                }
            }
        };
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        this.registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // The last chapter failed or was cancelled: the book shows its download icon and can be tapped again
    private void showDownloadEnded() {
        // Acts on selectedPosition, so it resets the row of the last started download and clears
        // the flag so another book can be tapped.
        BookItem item = new BookItem();
        item.title = bookNames[selectedPosition];
        VectorDrawableCompat download = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getTheme());
        if (themeMode == 1) {
            download.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        item.image = download;
        item.progressVisibility = View.INVISIBLE;
        downloadItems.set(selectedPosition, item);
        adapter.notifyDataSetChanged();
        downloading = false;
    }

    // Inflates the download menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(br.com.prilafen.nivlive.R.menu.menu_nivdownload, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    // Unregisters the download receiver
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        this.unregisterReceiver(this.downloadReceiver);

    }

    // If back arrow is pressed, return to MainActivity; erasehistory deletes the downloaded files

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, YourAppMainActivity.class);
            // CLEAR_TOP brings an existing main activity to the front and removes the activities
            // above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (itemId == br.com.prilafen.nivlive.R.id.erasehistory) {
            // Deletes every file in the version's mp3 folder and then restarts the activity so
            // onCreate recounts the files and every row shows the cloud icon again; if the folder
            // does not exist nothing is deleted and the activity stays.
            File folderDownload = getApplicationContext().getExternalFilesDir(null);
            File folderFiles = new File(folderDownload, "/" + getPackageName() + "/" + versionCode + "/mp3");
            File[] downloadedFiles = folderFiles.listFiles();
            if (downloadedFiles != null)
            {
                for (int i = 0; i < downloadedFiles.length; i++) {
                    downloadedFiles[i].delete();
                }
                this.finish();
                this.startActivity(this.getIntent());
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the system's downloads screen; its single View parameter lets a layout bind it as an
     * onClick handler.
     */
    public void showDownload(View v) {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }
    /**
     * Request code 0 here is the one onRequestPermissionsResult checks for.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Provide an additional rationale to the user. This would happen if the user
        // denied the request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The indefinite snackbar stays until its button is pressed, and only then is the
            // permission requested.
            Snackbar.make(bookList, br.com.prilafen.nivlive.R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(br.com.prilafen.nivlive.R.string.changelog_ok_button,
                    new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            try {
                                requestPermissions(
                                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                        0);
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    0);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code go to the superclass.
        if (requestCode == 0) {
            // Received permission result for the storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, the selected item is clicked again
                Snackbar.make(bookList, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
                try {
                    // The saved row's click is posted 100 ms later rather than performed inside
                    // the permission callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // findViewHolderForAdapterPosition returns null when that row is
                                // not laid out, for example scrolled off screen; the exception is
                                // swallowed and the user must tap again.
                                bookList.findViewHolderForAdapterPosition(selectedPosition).itemView.performClick();

                            } catch (Exception e) {
                            }
                        }
                    }, 100);

                } catch (Exception e) {
                }

            } else {
                // Permission request was denied.
                Snackbar.make(bookList, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            // Any other request code is left to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
