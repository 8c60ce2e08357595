/*
 * Shows one chapter of the Bible as a RecyclerView of verse rows, and lets the reader select
 * verses to highlight, annotate, bookmark, copy, share or report, or play the chapter audio.
 * onCreateView reads the stored book, chapter and verse from the "Options" SharedPreferences,
 * pushes them onto a history list and two preference-backed stacks, and starts loadChapterTask.
 * That task queries SQLite in the background and hands the finished VerseDisplayModel rows to the
 * adapter on the main thread. Selection lives in selectedFlags, and most verse actions work over
 * the flagged indexes and end by calling clearSelection. Chapter moves write livro, cap and ver to
 * preferences and replace this fragment with a fresh HomeFragment that reads them back, while
 * audio runs in the bound AudioPlaybackService with a 50 ms handler loop marking the verse being
 * read.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;
import br.com.prilafen.tdjakes.bible.android.models.VerseDisplayModel;
import br.com.prilafen.tdjakes.bible.android.resources.AudioPlaybackService;
import br.com.prilafen.tdjakes.bible.android.resources.GzipAssetReader;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.android.resources.IconArrayAdapter;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.adapter.VersesAdapter;
import br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.purchasing.BuyFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.settings.FontMainActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.share.ShareImageActivity;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Fields are shared by the click listeners, the lifecycle callbacks and the AsyncTasks below. The
 * per-chapter arrays and verseCount are assigned only by loadChapterTask, so code that loops up to
 * verseCount can act on the chapter only after that task has finished.
 */
public class HomeFragment extends Fragment {
    CallbackManager callbackManager;

    ShareDialog shareDialog;

    private FirebaseAnalytics analytics;
    ServiceConnection billingConnection;

    IInAppBillingService billingService;

    private Context context;

    /**
     * Set by reportVerse to the selected verse's text before its first ". ", which is the label
     * printed at the start of the row, e.g. "12" from "12. In the ...". It feeds both the dialog
     * heading and the versiculo query parameter.
     */
    String verseLabel;

    /**
     * Leading verse label of the last selected verse in showNotesDialog. It completes the
     * anotacoes_ preference key and is written back as ver when a note is saved.
     */
    String verseNumber;

    AudioPlaybackService audioService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy, and onDestroy unbinds
     * only while it is true. audioService itself is not cleared on disconnect.
     */
    boolean audioBound = false;
    private SeekBar audioSeekBar;
    private ImageButton playStopButton;
    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    RelativeLayout audioPlayer;
    View rootView;
    private ViewGroup rootContainer;
    RecyclerView recyclerView;
    private List<VerseDisplayModel> listVerses;
    RecyclerView.SmoothScroller smoothScroller;
    private VersesAdapter adapter;
    ProgressBar progressBar;
    Button yellowButton;
    Button blueButton;
    Button greenButton;
    Button redButton;
    Button clearButton;
    Button orangeButton;
    Button pinkButton;
    Button purpleButton;
    HorizontalScrollView colorPanel;
    TextView verseTextView;
    /**
     * Study notes per verse, built by loadNotes and indexed by verse number minus one. An entry
     * stays null when no note range covers that verse, and for the apostolica version
     * toggleVerseSelection shows the notes panel only for non-null entries.
     */
    String[] verseNotes;
    /**
     * Prefix of the chapter MP3 download address. downloadAudio replaces it with the remote config
     * value "hostaudio" whenever that value is non-empty, and the replacement stays for later
     * downloads from this fragment.
     */
    String audioBaseUrl = "https://audio.bible-app.example/audio/";
    FloatingActionButton backButtonAd;
    FloatingActionButton nextButton;
    /**
     * Set by loadChapterTask when the database has a table named titulos. Section headings then
     * come from that table rather than from a gzip asset.
     */
    Boolean hasTitles = Boolean.FALSE;
    Cursor titleCursor;
    /**
     * Number of one-second waits already made by showAudioPlayerWhenBound. It is reset to 0 once
     * the player is shown.
     */
    Integer audioRetryCount;
    Boolean nivPurchased;
    private SharedPreferences preferences;
    Cursor verseCursor;
    private SharedPreferences.Editor editor;
    ArrayList<String> titleLines;
    String bookCode;
    private BackupManager backupManager;
    /**
     * Row count of verseCursor, assigned in loadChapterTask.onPostExecute, or 0 when there is no
     * cursor. It bounds every selection loop and separates the verse rows from the trailer rows
     * appended after them.
     */
    Integer verseCount;
    String[] bookNames;
    /**
     * The "modo" preference. The code compares it with 1 for white-on-black colors and passes it
     * to BibleUtils.isDarkMode for menu icon tinting.
     */
    Integer displayMode;
    Integer keepScreenOn;
    Integer showTitles;
    DatabaseHelper databaseHelper;
    Float fontSize;
    /**
     * Preference key "read_<bookCode>_<chapter>", and readTotalKey is "readtotal_<bookCode>". Both
     * are handed to the read-marker row that loadChapterTask appends after the verses.
     */
    String readKey;
    boolean chapterRead = false;
    String readTotalKey;
    Integer verse;
    /**
     * Number of distinct chapters of the current book, counted in loadChapterTask. goToNextChapter
     * and the audio auto-advance compare chapter with it, and they change nothing while it is
     * still null.
     */
    Integer chapterCount;
    String bibleVersion;
    String bookName;
    Integer chapter;
    /**
     * Number of distinct chapters in the book before this one. goToPreviousChapter opens this
     * chapter when stepping back from chapter 1.
     */
    Integer previousBookChapters;
    Integer fontType;
    String history;
    Boolean deepLink = Boolean.FALSE;
    private final Handler handler = new Handler();
    /**
     * Holds verse end times in seconds as strings, split from the comma-separated album tag read
     * in playAudio, e.g. {"4.2","9.8","15.0"}. Entry j is where verse j+1 ends. When the tag is
     * missing it holds only the sentinel "naotem", and the seek and highlight lookups then find no
     * time.
     */
    String[] audioUrls;
    ScrollView notesScrollView;
    EditText noteEditText;
    MenuItem bookMenuItem;
    TextView[] verseViews;
    MenuItem chapterMenuItem;
    MenuItem languageMenuItem;
    /**
     * Position of bookCode in the book order from BibleUtils.getBookIndex. bookIndex - 1 and + 1
     * give the neighbouring books, bookIndex 65 wraps forward to 01O, and bookIndex 0 wraps back
     * to 66N.
     */
    Integer bookIndex;
    /**
     * Indexed by the fonte_tipo preference, so the usable stored values are 0 to 3.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Boolean redJesusWords;
    LinearLayout tupBar;
    /**
     * One flag per verse row: 1 when selected, 0 otherwise. Highlighting, copying, sharing, notes
     * and bookmarks all read it, and the audio loop sets the flag of the verse being played.
     */
    int[] selectedFlags;
    /**
     * NIV only. plainTexts holds each verse's HTML with note bodies replaced by a marker, and
     * selectedTexts holds the same verse with the notes shown in bold braces. toggleVerseSelection
     * swaps a verse's displayed text between the two.
     */
    String[] plainTexts;
    String[] selectedTexts;
    /**
     * NIV only: the count of <n> note segments per verse. Only verses with a count above 0 swap
     * text when selected.
     */
    Integer[] verseNoteCounts;
    String verseColor;
    Integer fullScreen;
    boolean showCharacters = false;
    boolean showOffers = false;
    boolean showStudies = false;
    boolean showBanner = false;
    Boolean adFree;
    /**
     * Stays 0 while the reader remains on this chapter and becomes 1 once a chapter change has
     * already written ver = 1. onPause skips saving the scroll position while it is 1.
     */
    Integer navigating;
    /**
     * Set to 1 by onResume and consumed by loadChapterTask.onPostExecute. That method scrolls to
     * the saved verse only when the value is 1 and then resets it to 0, so the jump happens at
     * most once per load.
     */
    Integer scrollToVerse;
    AlertDialog noteDialog;
    /**
     * Zero-based index of the first selected verse, set by shareSelectedVerses. showShareDialog
     * adds 1 to it for the shared data.
     */
    Integer firstSelectedVerse;
    /**
     * The speed_tipo preference, default 1.0, passed to the audio service as the "speed" extra.
     */
    Float playbackSpeed;

    /**
     * Given to the version label in the main menu, so tapping that label does nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Opens BibleBookFragment with add rather than replace, so this fragment stays alive
     * underneath while the picker is on the back stack. Any failure, such as a detached fragment,
     * is swallowed and the tap has no effect.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(br.com.prilafen.nivlive.R.anim.bottom_up, br.com.prilafen.nivlive.R.anim.bottom_down);
                transaction.add(rootContainer.getId(), new BibleBookFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {

            }
        }
    };


    /**
     * Opens the same picker as bookClickListener, but first writes tabcapo = 1. It uses commit,
     * which writes synchronously, so the value is stored before the new fragment is created.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            editor.putInt("tabcapo", 1);
            editor.commit();
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(br.com.prilafen.nivlive.R.anim.bottom_up, br.com.prilafen.nivlive.R.anim.bottom_down);
                transaction.add(rootContainer.getId(), new BibleBookFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {

            }
        }
    };

    /**
     * For every flagged verse, maps the tapped button to a color name by comparing view ids and
     * stores it through highlightVerse. The clear button uses "transparent", which deletes the
     * stored color. A tap with no flagged verse only hides the panel.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    if (selectedFlags[i] == 1) {
                        if (view.getId() == yellowButton.getId()) {
                            highlightVerse("amarelo", i);
                        }
                        if (view.getId() == blueButton.getId()) {
                            highlightVerse("azul", i);
                        }
                        if (view.getId() == greenButton.getId()) {
                            highlightVerse("verde", i);
                        }
                        if (view.getId() == redButton.getId()) {
                            highlightVerse("vermelho", i);
                        }
                        if (view.getId() == orangeButton.getId()) {
                            highlightVerse("laranja", i);
                        }
                        if (view.getId() == pinkButton.getId()) {
                            highlightVerse("rosa", i);
                        }
                        if (view.getId() == purpleButton.getId()) {
                            highlightVerse("roxo", i);
                        }
                        if (view.getId() == clearButton.getId()) {
                            highlightVerse("transparent", i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The flags are zeroed before clearSelection runs, so its per-verse loop finds
                // nothing selected and does not reload colors from preferences. The colors just
                // written therefore stay on the models.
                for (int i = 0; i < verseCount; i++) {
                    selectedFlags[i] = 0;
                }
                Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorPanel.startAnimation(animation_fab);
                colorPanel.setVisibility(View.INVISIBLE);
                if (bibleVersion.contentEquals("apostolica")) {
                    notesScrollView.setVisibility(View.INVISIBLE);
                }
                clearSelection();
                // Tells Android's backup service that the preferences changed, so it can schedule
                // a backup.
                backupManager.dataChanged();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Steps back one chapter by rewriting the stored position and replacing this fragment. ver = 1
     * and navigating = 1 are set first, so this fragment's onPause, which runs during the replace,
     * leaves ver alone.
     */
    private void goToPreviousChapter() {
        editor.putInt("ver", 1);
        navigating = 1;
        // previousBookChapters is set only by a completed loadChapterTask, so a swipe before the
        // chapter has loaded changes no position.
        if (previousBookChapters != null) {
            // Three cases. Chapter 5 becomes chapter 4 of the same book. Chapter 1 of bookIndex 5
            // becomes the last chapter of bookIndex 4, taken from previousBookChapters. Chapter 1
            // of bookIndex 0 wraps to book 66N, chapter 22.
            if (chapter == 1) {
                if (bookIndex == 0) {
                    editor.putInt("cap", 22);
                    editor.putString("livro", "66N");
                    editor.commit();
                } else {
                    editor.putString("livro", BibleUtils.getBookCode(bookIndex - 1));
                    editor.putInt("cap", previousBookChapters);
                    editor.commit();
                }
            } else {
                editor.putInt("cap", chapter - 1);
                editor.putString("livro", bookCode);
                editor.commit();
            }
            backupManager.dataChanged();
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(br.com.prilafen.nivlive.R.anim.anim_slide_in_right, br.com.prilafen.nivlive.R.anim.anim_slide_out_right);
                // The new instance reads livro, cap and ver in onCreateView. The "maintag" tag and
                // the back-stack entry let Back return to this chapter.
                transaction.replace(rootContainer.getId(), new HomeFragment(), "maintag");
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a separate HomeFragment that carries the given title under TEXT_FRAGMENT in its
     * arguments. It is an instance method, so a caller needs an existing fragment to call it.
     */
    public HomeFragment newInstance(String someTitle) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("TEXT_FRAGMENT", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binding callbacks for AudioPlaybackService. The cast to LocalBinder relies on the service
     * running in this process and handing out that binder type.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
            audioService = binder.getService();
            audioBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards activity results to the Facebook CallbackManager, so the ShareDialog opened
            // through showShareDialog receives its outcome. A missing manager is swallowed by the
            // catch.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    /**
     * Builds one of two menus depending on colorPanel visibility: the verse action menu while
     * verses are selected, otherwise the main menu with book, chapter and version labels.
     * toggleVerseSelection, clearSelection and shareSelectedVerses call invalidateOptionsMenu so
     * the menu is rebuilt when the panel appears or hides.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            if (colorPanel.getVisibility() == View.VISIBLE) {
                menu.clear();
                inflater.inflate(br.com.prilafen.nivlive.R.menu.bible_click_verse, menu);
                if (BibleUtils.isDarkMode(displayMode)) {
                    for (int i = 0; i < menu.size(); i++) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            // mutate gives this item its own drawable state, so the white filter
                            // does not spread to other users of the same icon resource.
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), br.com.prilafen.nivlive.R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }

                        // Also tints the toolbar overflow icon white. It sits inside the loop, so
                        // it runs once per menu item with the same result.
                        Toolbar toolbar = getActivity().findViewById(br.com.prilafen.nivlive.R.id.toolbar);

                        Drawable drawable2 = toolbar.getOverflowIcon();
                        if (drawable2 != null) {
                            Drawable wrapDrawable = DrawableCompat.wrap(drawable2);
                            DrawableCompat.setTint(wrapDrawable.mutate(), ContextCompat.getColor(getActivity(), br.com.prilafen.nivlive.R.color.white));
                            toolbar.setOverflowIcon(wrapDrawable);
                        }
                    }
                }
            } else {
                menu.clear();

                if (BibleUtils.isDarkMode(displayMode)) {
                    inflater.inflate(br.com.prilafen.nivlive.R.menu.menu_main_fragment_new_white, menu);
                    for (int i = 0; i < menu.size(); i++) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), br.com.prilafen.nivlive.R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    inflater.inflate(br.com.prilafen.nivlive.R.menu.menu_main_fragment_new, menu);
                }

                if (getActivity() != null) {
                    // Book and chapter are read again from preferences rather than taken from the
                    // fields. The labels therefore show the stored position even when onStart has
                    // set the fields from intent extras without storing them.
                    backupManager = new BackupManager(getActivity());
                    preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
                    bookCode = preferences.getString("livro", "01O");
                    chapter = preferences.getInt("cap", 1);
                    bookNames = BibleUtils.getBookNames(bibleVersion, context);
                }

                this.bookMenuItem = menu.findItem(br.com.prilafen.nivlive.R.id.bible_livros);
                View viewBook = MenuItemCompat.getActionView(this.bookMenuItem);
                TextView textView = viewBook.findViewById(br.com.prilafen.nivlive.R.id.bible_mode_livro);
                if (bookCode != null){
                    // The book label shows the bookNames entry at bookCode's index. Tapping the
                    // book label or the chapter label opens the book picker.
                    bookName = bookNames[BibleUtils.getBookIndex(bookCode)];
                    textView.setText(bookName);
                }
                textView.setOnClickListener(bookClickListener);

                this.chapterMenuItem = menu.findItem(br.com.prilafen.nivlive.R.id.bible_cap);
                View viewChapter = MenuItemCompat.getActionView(this.chapterMenuItem);
                TextView textChapter = viewChapter.findViewById(br.com.prilafen.nivlive.R.id.bible_mode_cap);
                if (chapter != null){
                    textChapter.setText(String.valueOf(chapter));
                }
                textChapter.setOnClickListener(chapterClickListener);

                this.languageMenuItem = menu.findItem(br.com.prilafen.nivlive.R.id.bible_lang);
                View viewTag = MenuItemCompat.getActionView(this.languageMenuItem);
                TextView textViewTag = viewTag.findViewById(br.com.prilafen.nivlive.R.id.bible_mode_cap);
                // The version label always reads "NIV", whatever bibleVersion holds.
                textViewTag.setText("NIV");
                textViewTag.setOnClickListener(emptyClickListener);
            }
        }
    }

    /**
     * Reads every setting, records the visit, builds the views and listeners, and finally starts
     * the chapter load. Each chapter change creates a new instance that goes through this method
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The share dialog created here reports results through callbackManager, which
        // onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());
        // The container's id is the target of every fragment transaction in this class.
        rootContainer = container;
        context = getActivity();

        backupManager = new BackupManager(context);
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = preferences.edit();
        adFree = preferences.getBoolean("salvarads", false);
        // Defaults apply when nothing is stored: book 01O, chapter 1, verse 1, font size 18 and
        // display mode 0.
        bookCode = preferences.getString("livro", "01O");
        chapter = preferences.getInt("cap", 1);
        verse = preferences.getInt("ver", 1);
        fontSize = preferences.getFloat("fonte", 18);
        preferences.getInt("espac", 0);
        fontType = preferences.getInt("fonte_tipo", 0);
        displayMode = preferences.getInt("modo", 0);
        keepScreenOn = preferences.getInt("power", 0);
        showTitles = preferences.getInt("rtitulos", 0);
        preferences.getInt("news2_735", 0);
        preferences.getBoolean("config_first", false);
        bibleVersion = preferences.getString("versaob", this.getString(br.com.prilafen.nivlive.R.string.versaob));
        deepLink = preferences.getBoolean("deep_link", false);
        fullScreen = preferences.getInt("full", 0);
        // history is a JSON array of "book@chapter@verse@seconds" entries with the newest first.
        // The default repeats one entry, so the list starts at its full length.
        history = preferences.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
        bookIndex = BibleUtils.getBookIndex(bookCode);
        audioRetryCount = 0;
        nivPurchased = preferences.getBoolean("compra_niv", false);
        playbackSpeed = preferences.getFloat("speed_tipo", 1.0F);
        // Example: bookCode "01O" and chapter 3 give "read_01O_3" and "readtotal_01O". chapterRead
        // is the stored flag for that chapter.
        readKey = "read_" + bookCode + "_" + chapter;
        readTotalKey = "readtotal_" + bookCode;

        chapterRead = preferences.getBoolean(readKey, false);
        redJesusWords = preferences.getBoolean("jesus_red", true);
        preferences.getBoolean("compra_apostolica", false);

        // A remote config flag. When adFree is false, loadChapterTask appends an ad row after the
        // chapter if this flag is on.
        showBanner = FirebaseRemoteConfig.getInstance().getBoolean("bannerrect");

        // Each pref_lang_new entry is split on ";" and matched against bibleVersion by its first
        // field.
        List<String> langsCodeNew = new ArrayList<>(Arrays.asList(getResources().getStringArray(br.com.prilafen.nivlive.R.array.pref_lang_new)));
        final int len = langsCodeNew.size();
        String[] ss = new String[len];
        langsCodeNew.toArray(ss);
        for (int i = 0; i < len; i++) {
            String[] parts = ss[i].split(";");
            if (parts[0].contentEquals(bibleVersion)) {
                String languageCode = parts[2];
            }
        }

        // Pushes the visit onto two stacks in preferences. backstackkey_N holds
        // "book;chapter;verse" and tfragment_N holds the class name. With backstackkey_size 2,
        // this writes backstackkey_2 = "01O;3;1" and sets the size to 3. The Back key listener in
        // onResume pops both stacks.
        int latestBackstackKeyNum = preferences.getInt("backstackkey_size", 0);
        int latestTfragmentKeyNum = preferences.getInt("tfragment_size", 0);
        String tempVerseRange = bookCode+";"+chapter+";"+verse;
        editor.putString("backstackkey_" + latestBackstackKeyNum, tempVerseRange);
        editor.putInt("backstackkey_size", latestBackstackKeyNum + 1);

        editor.putString("tfragment_" + latestTfragmentKeyNum, HomeFragment.class.getSimpleName());
        editor.putInt("tfragment_size", latestTfragmentKeyNum + 1);

        try {
            Long tstamp = System.currentTimeMillis()/1000; // timestamp
            String timeStamp = tstamp.toString();
            // The stored history is parsed, each entry is shifted one slot later so the oldest
            // falls off, and the current position is written at index 0 with the time in seconds.
            // JSONArray.join keeps string values quoted, and Arrays.toString joins the entries
            // with ", " inside brackets. A history that fails to parse is left as it was.
            String[] arrA = new JSONArray(history).join(",").split(",");
            // shift the history by one and put the current position first
            for (int i = arrA.length - 1; i >= 0; i--) {
                if (i > 0) {
                    arrA[i] = arrA[i - 1];
                } else {
                    arrA[i] = bookCode + "@" + chapter + "@" + verse + "@" + timeStamp;
                }
            }
            String newHistory = Arrays.toString(arrA);
            editor.putString("history", newHistory);
        } catch (Exception e) {

        }
        // One asynchronous apply stores the stack pushes and the new history together.
        editor.apply();

        adFree = true;
        navigating = 0;
        scrollToVerse = 0;
        // The full preference switches between forced full screen (value 1) and forced non-full
        // screen (any other value).
        if (fullScreen == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        rootView = inflater.inflate(R.layout.mainnew_fragment_new_noads, container, false);

        ConstraintLayout constraintLayout = rootView.findViewById(R.id.InnerRelativeLayoutAD);

        getActivity().setTitle("");

        recyclerView = rootView.findViewById(br.com.prilafen.nivlive.R.id.recyclerView);

        // A one-column grid lays the rows out like a vertical list. getFirstVisiblePosition and
        // isVerseVisible cast the manager to GridLayoutManager, so it must stay this type.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        listVerses = new ArrayList<>();

        smoothScroller = new LinearSmoothScroller(getActivity()) {
            // snap the target verse to the top of the list
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };

        // Needs recyclerView and listVerses assigned above. The adapter keeps the listVerses
        // reference, which loadChapterTask fills later.
        setupVerseAdapter();
        progressBar = rootView.findViewById(br.com.prilafen.nivlive.R.id.progressBar);

        if (keepScreenOn == 1) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        analytics = FirebaseAnalytics.getInstance(getActivity());

        colorPanel = rootView.findViewById(br.com.prilafen.nivlive.R.id.hscrollcores);
        notesScrollView = rootView.findViewById(br.com.prilafen.nivlive.R.id.scrollnotas);
        verseTextView = rootView.findViewById(br.com.prilafen.nivlive.R.id.textnotas);
        // The notes panel text is 2 units smaller than the verse font and uses the same typeface
        // choice.
        verseTextView.setTextSize(fontSize - 2);
        verseTextView.setTypeface(typefaces[fontType]);

        FloatingActionButton copyNoteButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.fabcopiarnota);
        copyNoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copyNoteText();
            }
        });
        FloatingActionButton shareNoteButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.fabsharenota);
        shareNoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareNote();
            }
        });

        if (displayMode == 1) {
            verseTextView.setTextColor(Color.WHITE);
        } else {
            verseTextView.setTextColor(Color.BLACK);
        }
        audioPlayer = rootView.findViewById(br.com.prilafen.nivlive.R.id.playeraudio);

        if (displayMode == 1) {
            constraintLayout.setBackgroundColor(Color.BLACK);
            colorPanel.setBackgroundColor(ContextCompat.getColor(getActivity(), br.com.prilafen.nivlive.R.color.fundo_audio_trans_dark));
        } else {
            constraintLayout.setBackgroundColor(Color.WHITE);
        }

        bookNames = BibleUtils.getBookNames(bibleVersion, context);

        // All color buttons share colorClickListener, which tells them apart by view id.
        yellowButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.amarelo);
        yellowButton.setOnClickListener(colorClickListener);
        blueButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.azul);
        blueButton.setOnClickListener(colorClickListener);
        redButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.vermelho);
        redButton.setOnClickListener(colorClickListener);
        greenButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.verde);
        greenButton.setOnClickListener(colorClickListener);
        orangeButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.laranja);
        orangeButton.setOnClickListener(colorClickListener);
        pinkButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.rosa);
        pinkButton.setOnClickListener(colorClickListener);
        purpleButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.roxo);
        purpleButton.setOnClickListener(colorClickListener);
        clearButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.cancelc);
        clearButton.setOnClickListener(colorClickListener);

        // The floating buttons move to the next and previous chapter. toggleVerseSelection and
        // showAudioPlayer hide them, and clearSelection shows them again.
        nextButton = rootView.findViewById(br.com.prilafen.nivlive.R.id.fabava);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToNextChapter();
            }
        });
        nextButton.bringToFront();
        backButtonAd = rootView.findViewById(br.com.prilafen.nivlive.R.id.fabvol);
        backButtonAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToPreviousChapter();
            }
        });
        backButtonAd.bringToFront();
        // The deep_link flag is consumed once: it is cleared here, so later instances read false.
        if (deepLink) {
            editor.putBoolean("deep_link", false);
            editor.commit();
            backupManager.dataChanged();
        }
        // Started last because execute runs onPreExecute at once on this thread, and onPreExecute
        // touches progressBar and listVerses, both assigned above.
        new loadChapterTask().execute();

        return rootView;
    }

    /**
     * Closes the database opened by loadChapterTask and unbinds the audio and billing services.
     * Each unbind happens only when this fragment recorded that binding.
     */
    @Override
    public void onDestroy() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        if (audioBound) {
            getActivity().unbindService(audioConnection);
            audioBound = false;
        }
        if (billingService != null) {
            getActivity().unbindService(billingConnection);
        }
        super.onDestroy();
    }

    /**
     * The font item logs an analytics event and opens FontMainActivity. Every other handled item
     * runs a verse action over the current selection, and unhandled ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case br.com.prilafen.nivlive.R.id.changeFont:
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
                    params.putString("versionsid", bibleVersion);
                    analytics.logEvent("changeFont", params);
                } catch (Exception e) {
                }
                Intent fontChangeIntent = new Intent(getActivity(), FontMainActivity.class);
                startActivity(fontChangeIntent);
                return true;
            case br.com.prilafen.nivlive.R.id.imageanotacoes:
                showNotesDialog();
                return true;
            case br.com.prilafen.nivlive.R.id.imageaudio:
                playVerseAudio(true);
                return true;
            case br.com.prilafen.nivlive.R.id.imagebookmark:
                bookmarkSelectedVerses();
                return true;
            case br.com.prilafen.nivlive.R.id.imageclear:
                clearSelection();
                return true;
            case br.com.prilafen.nivlive.R.id.imagecopiar:
                copySelectedVerses();
                return true;
            case br.com.prilafen.nivlive.R.id.imagereport:
                reportVerse();
                return true;
            case br.com.prilafen.nivlive.R.id.imageshare:
                shareSelectedVerses();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saves the first visible verse (1-based), clamped to 1..verseCount. It is skipped
            // while navigating is 1, because navigation has already written ver = 1 for the next
            // chapter, and while this fragment is being removed, because whoever replaces it (the
            // picker, a search result, Back) has already written the ver to open.
            if (verseCount != null && navigating == 0 && !isRemoving()) {
                // Example: findFirstVisibleItemPosition 4 gives ver 5. The upper clamp covers the
                // trailer rows after the last verse. The lower clamp covers an empty list, where
                // the position is -1 and ver would be 0.
                verse = getFirstVisiblePosition() + 1;
                if (verse > verseCount) {verse = verseCount;}
                if (verse < 1) {verse = 1;}
                editor.putInt("ver", verse);
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Request code that ties requestStoragePermission to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 0;

    /**
     * On a grant, the audio action is retried with playVerseAudio(true). Any other result only
     * shows a snackbar, and a response with anything other than exactly one result counts as a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == REQUEST_STORAGE) {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(getView(), br.com.prilafen.nivlive.R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();
                    playVerseAudio(true);
                } else {
                    Snackbar.make(getView(), br.com.prilafen.nivlive.R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive the key events handled by the
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Hardware back handling. It pops the fragment-tag stack kept in preferences. When the
        // popped tag contains "HomeFragment", it restores book, chapter and verse from the
        // backstackkey entry before the current one.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        int size = preferences.getInt("tfragment_size", 0);
                        if (size > 0) {
                            // The tfragment size is decremented and committed before its top entry
                            // is read. Each Back press therefore pops one entry, even when that
                            // entry is not a HomeFragment.
                            editor.putInt("tfragment_size", size - 1);
                            editor.commit();
                            String fragmenTag = preferences.getString("tfragment_" + (size - 1), "Zero");
                            if (fragmenTag.contains("HomeFragment")) {
                                int sizeBack = preferences.getInt("backstackkey_size", 0);
                                // Example: with backstackkey_size 3, entry 2 is the chapter on
                                // screen, so entry 1 is restored and the size becomes 1. A size
                                // below 2 restores entry 0.
                                sizeBack = sizeBack - 2;
                                if (sizeBack <= -1) {
                                    sizeBack = 0;
                                }
                                // The "falhou" default marks a missing entry. Only a present
                                // "book;chapter;verse" string is split and written back as livro,
                                // cap and ver.
                                String backtrackKeyValue = preferences.getString("backstackkey_" + sizeBack, "falhou");
                                if (!backtrackKeyValue.contains("falhou") || sizeBack < 0) {
                                    String[] parts = backtrackKeyValue.split(";");
                                    editor.putInt("ver", Integer.valueOf(parts[2]));
                                    editor.putInt("cap", Integer.valueOf(parts[1]));
                                    editor.putString("livro", parts[0]);

                                    editor.putInt("backstackkey_size", sizeBack);
                                    editor.commit();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Returning false leaves the key event unconsumed, so the normal Back handling
                // still runs after the stored position is rewritten.
                return false;
            }
        });
        // Lets the next loadChapterTask.onPostExecute scroll to the saved verse.
        scrollToVerse = 1;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads the stored position on every start; the intent extras below can then override
        // it.
        bookCode = preferences.getString("livro", "01O");
        chapter = preferences.getInt("cap", 1);
        verse = preferences.getInt("ver", 1);
        preferences.getBoolean("split", false);

        try {
            // Binding with BIND_AUTO_CREATE starts the service if needed. audioConnection then
            // sets audioService and audioBound.
            Intent audioIntent = new Intent(getActivity(), AudioPlaybackService.class);
            getActivity().bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }

        // Intent extras are consumed once: each handled extra is removed from the activity's
        // intent, so a later onStart does not act on it again. "classw" opens a purchase screen;
        // otherwise livrow, capw and verw select a position.
        Bundle mainNewBundle = getActivity().getIntent().getExtras();
        if (mainNewBundle != null) {
            String intentInternalClass = mainNewBundle.getString("classw");
            if (intentInternalClass != null) {
                getActivity().getIntent().removeExtra("classw");
                if (intentInternalClass.contentEquals("nivlivebuy")) {
                    FragmentTransaction transInternal = getActivity().getSupportFragmentManager().beginTransaction();
                    transInternal.setCustomAnimations(br.com.prilafen.nivlive.R.anim.bottom_up, br.com.prilafen.nivlive.R.anim.bottom_down);
                    transInternal.add(rootContainer.getId(), new NivLiveBuyFragment());
                    transInternal.addToBackStack(null);
                    transInternal.commit();
                }
                if (intentInternalClass.contentEquals("nivlivebuyamazon")) {
                    FragmentTransaction transInternal = getActivity().getSupportFragmentManager().beginTransaction();
                    transInternal.setCustomAnimations(br.com.prilafen.nivlive.R.anim.bottom_up, br.com.prilafen.nivlive.R.anim.bottom_down);
                    transInternal.add(rootContainer.getId(), new BuyFragment());
                    transInternal.addToBackStack(null);
                    transInternal.commit();
                }
            } else {
                // Only verw triggers navigation. When it is present, book, chapter and verse are
                // stored and a fresh HomeFragment replaces this one. livrow or capw alone change
                // only the fields of this instance.
                String intentBook = mainNewBundle.getString("livrow");
                if (intentBook != null) {
                    bookCode = intentBook;
                    getActivity().getIntent().removeExtra("livrow");
                }
                String intentChapter = mainNewBundle.getString("capw");
                if (intentChapter != null) {
                    // capw and verw are parsed with Integer.valueOf, so they must be decimal
                    // strings such as "3".
                    chapter = Integer.valueOf(intentChapter);
                    getActivity().getIntent().removeExtra("capw");
                }
                String intentVerse = mainNewBundle.getString("verw");
                if (intentVerse != null) {
                    verse = Integer.valueOf(intentVerse);
                    getActivity().getIntent().removeExtra("verw");
                    editor.putInt("ver", verse);
                    editor.putInt("cap", chapter);
                    editor.putString("livro", bookCode);
                    editor.commit();
                    backupManager.dataChanged();
                    FragmentTransaction transInternal = getActivity().getSupportFragmentManager().beginTransaction();
                    transInternal.replace(rootContainer.getId(), new HomeFragment(), "maintag");
                    transInternal.addToBackStack(null);
                    transInternal.commit();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Mirror of goToPreviousChapter. On the last chapter of bookIndex 4 it opens chapter 1 of
     * bookIndex 5. On the last chapter of bookIndex 65 it wraps to 01O chapter 1. Otherwise it
     * opens chapter + 1 of the same book. Nothing moves until chapterCount is known.
     */
    private void goToNextChapter() {
        navigating = 1;
        editor.putInt("ver", 1);
        if (chapterCount != null) {
            if (chapter.intValue() == chapterCount.intValue()) {
                if (bookIndex == 65) {
                    editor.putInt("cap", 1);
                    editor.putString("livro", "01O");
                    editor.commit();
                } else {
                    editor.putString("livro", BibleUtils.getBookCode(bookIndex + 1));
                    editor.putInt("cap", 1);
                    editor.commit();
                }
            } else {
                editor.putInt("cap", chapter + 1);
                editor.putString("livro", bookCode);
                editor.commit();
            }
            backupManager.dataChanged();
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(br.com.prilafen.nivlive.R.anim.anim_slide_in_left, br.com.prilafen.nivlive.R.anim.anim_slide_out_left);
                transaction.replace(rootContainer.getId(), new HomeFragment(), "maintag");
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the note editor for the current selection. The loop builds the heading range from the
     * first and last selected indexes, e.g. verses 3, 4 and 5 give "3-5". It takes verseNumber
     * from each selected row in turn, so the last one wins.
     */
    private void showNotesDialog() {

        int count = 0;
        verseNumber = "";
        String firstverse = "";
        String tituloDialog = "";
        for (int i = 0; i < verseCount; ++i) {
            if (selectedFlags[i] == 1) {
                if (count == 0) {
                    firstverse = "" + (i + 1);
                    tituloDialog = "" + (i + 1);
                    count++;
                } else {
                    tituloDialog = firstverse + "-" + (i + 1);
                }
                // noti begins with "<b>N.</b>", so the rendered text starts "N. ". Splitting on
                // "-" or "." keeps the verse label, e.g. "12" from "12. In ...".
                verseNumber = Html.fromHtml(listVerses.get(i).noti).toString().split("-|\\.")[0];
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode+"_"+chapter+"_"+verseNumber);
                    params.putString("versionsid", bibleVersion);
                    analytics.logEvent("notes", params);
                } catch (Exception e) {
                }
            }
        }
        // The default text is "<book name> <chapter>: <range>". A note already stored under the
        // key below replaces it.
        String tituloDialogFinal = bookNames[BibleUtils.getBookIndex(bookCode)] + " " + chapter + ": " + tituloDialog;
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(br.com.prilafen.nivlive.R.id.layout_root));
        Button btnCancelar = customView.findViewById(br.com.prilafen.nivlive.R.id.btncancel);
        ImageView btnSalvar = customView.findViewById(br.com.prilafen.nivlive.R.id.btnsave);
        btnSalvar.setColorFilter(BibleUtils.getThemeColor(getContext(), R.attr.colorAccent));
        ImageView btnDelete = customView.findViewById(br.com.prilafen.nivlive.R.id.btndelete);
        btnDelete.setColorFilter(BibleUtils.getThemeColor(getContext(), R.attr.colorAccent));
        ImageView btnCopy = customView.findViewById(br.com.prilafen.nivlive.R.id.btncopy);
        btnCopy.setColorFilter(BibleUtils.getThemeColor(getContext(), R.attr.colorAccent));
        ImageView btnShare = customView.findViewById(br.com.prilafen.nivlive.R.id.btnshare);
        btnShare.setColorFilter(BibleUtils.getThemeColor(getContext(), R.attr.colorAccent));
        noteEditText = customView.findViewById(br.com.prilafen.nivlive.R.id.txtanotacoes);
        // Example: book index 0, chapter 1 and verse 3 give "anotacoes_0_1_3". loadChapterTask
        // reads the same key through each row's versiculo.
        String KEYNOTE = "anotacoes_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumber;
        String localnote = preferences.getString(KEYNOTE, "");
        if (!localnote.isEmpty()) {
            tituloDialogFinal = localnote;
        }
        noteEditText.setText(tituloDialogFinal);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView);
        noteDialog = builder.create();

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteDialog.cancel();
            }
        });

        // Saves the note, sets ver to the verse and then starts YourAppMainActivity. Rows read
        // anotacoes only in loadChapterTask, so the new note shows after that reload.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String NOTES_KEY = "anotacoes_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumber;
                    editor.putString(NOTES_KEY, noteEditText.getText().toString());
                    // If verseNumber is not numeric, the exception is printed and the note already
                    // put in the editor is still committed below.
                    editor.putInt("ver", Integer.valueOf(verseNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();
                backupManager.dataChanged();
                noteDialog.cancel();
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
            }
        });

        // Removes the stored note for verseNumber. Like save, it then commits, flags a backup and
        // starts YourAppMainActivity.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String NOTES_KEY = "anotacoes_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumber;
                    editor.remove(NOTES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();
                backupManager.dataChanged();
                noteDialog.cancel();
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(br.com.prilafen.nivlive.R.string.anotacoes), noteEditText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Snackbar.make(getView(), getString(br.com.prilafen.nivlive.R.string.copiarm), Snackbar.LENGTH_LONG).show();
                noteDialog.cancel();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensa2 = noteEditText.getText().toString();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, mensa2);

                try {
                    startActivity(Intent.createChooser(share, getString(br.com.prilafen.nivlive.R.string.share)));
                } catch (Exception e) {

                }
                noteDialog.cancel();
            }
        });

        // The selection is cleared right after the dialog opens. The buttons use verseNumber,
        // bookCode and chapter rather than selectedFlags, so they still act on the chosen verse.
        noteDialog.show();

        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorPanel.startAnimation(animation_fab);
        colorPanel.setVisibility(View.INVISIBLE);
        if (bibleVersion.contentEquals("apostolica")) {
            notesScrollView.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    /**
     * Stores one bookmark per selected verse and offers an Undo snackbar. cleanFlag records which
     * indexes were bookmarked, because clearSelection below empties selectedFlags before Undo can
     * run.
     */
    private void bookmarkSelectedVerses() {
        int[] cleanFlag;
        cleanFlag = new int[selectedFlags.length];

        for (int i = 0; i < verseCount; ++i) {
            cleanFlag[i] = 0;
            if (selectedFlags[i] == 1) {

                String bookmarkText = Html.fromHtml(listVerses.get(i).noti).toString();
                String v = bookmarkText.split("-|\\.")[0];
                String label = bookNames[BibleUtils.getBookIndex(bookCode)] + " " + chapter + ": " + bookmarkText;
                // The key is "bookmark_<bookIndex>_<chapter>_<verse>" and the value is "<book
                // name> <chapter>: <verse text>". Bookmarking a verse twice overwrites the same
                // key.
                String BK_KEY = "bookmark_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + v;
                editor.putString(BK_KEY, label);
                editor.commit();
                backupManager.dataChanged();
                cleanFlag[i] = 1;
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, this.bookCode + "_" + this.chapter + "_" + v);
                    params.putString("versionsid", bibleVersion);
                    analytics.logEvent("bookmark", params);
                } catch (Exception e) {
                }
            }
        }
        Snackbar sbar = Snackbar.make(rootView, getString(br.com.prilafen.nivlive.R.string.bookmarkm), Snackbar.LENGTH_LONG);
        // Undo rebuilds each key from the current listVerses, bookCode and chapter and removes it.
        // It then clears that cleanFlag entry, so a second tap does nothing.
        sbar.setAction(getString(br.com.prilafen.nivlive.R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < verseCount; ++i) {
                    if (cleanFlag[i] == 1) {
                        String bookmarkText = Html.fromHtml(listVerses.get(i).noti).toString();
                        String v = bookmarkText.split("-|\\.")[0];
                        String BK_KEY = "bookmark_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + v;
                        editor.remove(BK_KEY);
                        editor.commit();
                        backupManager.dataChanged();
                        cleanFlag[i] = 0;
                    }
                }
            }
        });
        sbar.show();
        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorPanel.startAnimation(animation_fab);
        colorPanel.setVisibility(View.INVISIBLE);
        if (bibleVersion.contentEquals("apostolica")) {
            notesScrollView.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    /**
     * Returns every selected verse to its unselected look, then hides the color panel. When the
     * audio player is also hidden, it brings back the chapter buttons. The two try blocks are
     * separate, so a failure while restoring rows still lets the panel and buttons update.
     */
    private void clearSelection() {
        try {
            for (int i = 0; i < verseCount; ++i) {
                if (selectedFlags[i] == 1) {
                    // NIV verses with notes go back to plainTexts, undoing the swap made on
                    // selection.
                    if (bibleVersion.contentEquals("niv")) {
                        if (verseNoteCounts[i] > 0) {
                            listVerses.get(i).noti = plainTexts[i];
                        }
                    }
                    // The color is read by i + 1, while highlightVerse writes by the row's
                    // versiculo. The two keys agree when the verse numbers run 1, 2, 3 in row
                    // order.
                    verseColor = preferences.getString("cores_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");
                    listVerses.get(i).cores = verseColor;
                    listVerses.get(i).audiobar = View.INVISIBLE;
                    selectedFlags[i] = 0;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        try {
            if (colorPanel.getVisibility() == View.VISIBLE) {
                Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorPanel.startAnimation(animation_fab);
                colorPanel.setVisibility(View.INVISIBLE);
                if (bibleVersion.contentEquals("apostolica")) {
                    notesScrollView.setVisibility(View.INVISIBLE);
                }
            }
            // The buttons reappear only when neither the panel nor the audio player is showing.
            // Each one is animated only if it is GONE, so repeated calls do not replay the
            // animation.
            if (colorPanel.getVisibility() == View.INVISIBLE && ((ViewGroup) getActivity().findViewById(br.com.prilafen.nivlive.R.id.playeraudio)).getVisibility() == View.INVISIBLE) {
                if (backButtonAd.getVisibility() == View.GONE) {
                    Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    backButtonAd.startAnimation(animation_fab);
                    backButtonAd.show();
                    backButtonAd.setClickable(true);
                }
                if (nextButton.getVisibility() == View.GONE) {
                    Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    nextButton.startAnimation(animation_fab);
                    nextButton.show();
                    nextButton.setClickable(true);
                }
            }
            // Rebuilds the options menu, which now sees the hidden panel and shows the main menu.
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {

        }
    }

    /**
     * Copies "<book name> <chapter>: <selected texts>" plus a link to the first selected verse.
     * verseFinal stays "1" when nothing is selected.
     */
    @SuppressLint("NewApi")
    private void copySelectedVerses() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String verseFinal = "1";
        String selectedSentences = "";
        int count = 0;
        for (int i = 0; i < verseCount; ++i) {
            if (selectedFlags[i] == 1) {
                String verseText = Html.fromHtml(listVerses.get(i).noti).toString();
                selectedSentences = selectedSentences + " " + verseText;
                if (count == 0) {
                    verseFinal = "" + (i + 1);
                    count = 1;
                }
                if (bibleVersion.contentEquals("niv")) {
                    if (verseNoteCounts[i] > 0) {
                        // Strips NIV note bodies from the text collected so far: first the text
                        // between braces, then the empty braces, then a doubled space. Example:
                        // "3. Word { note } more" becomes "3. Word {} more", then "3. Word  more",
                        // then "3. Word more".
                        selectedSentences = selectedSentences.replaceAll("(?<=\\{).*?(?=\\})", "");
                        selectedSentences = selectedSentences.replaceAll("\\{\\}", "");
                        selectedSentences = selectedSentences.replaceAll("  ", " ");
                    }
                }
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (i + 1));
                    params.putString("versionsid", bibleVersion);
                    analytics.logEvent("copyverse", params);
                } catch (Exception e) {
                }
            }
        }
        // A fixed character sequence is removed from the joined text before it goes to the
        // clipboard.
        String clipCompare = bookNames[BibleUtils.getBookIndex(bookCode)] + " " + chapter + ":" + selectedSentences.replace("\uD83D\uDCAC", "") + "\n https://bible-app.example/app/" + bibleVersion + "/" + bookCode + "/" + chapter + "/" + verseFinal;
        ClipData clip = ClipData.newPlainText(getString(br.com.prilafen.nivlive.R.string.versiculo), clipCompare);
        clipboard.setPrimaryClip(clip);
        Snackbar.make(getView(), getString(br.com.prilafen.nivlive.R.string.copiarm), Snackbar.LENGTH_LONG).show();
        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorPanel.startAnimation(animation_fab);
        colorPanel.setVisibility(View.INVISIBLE);
        if (bibleVersion.contentEquals("apostolica")) {
            notesScrollView.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    @SuppressLint("NewApi")
    private void copyNoteText() {
        verseTextView.getText().toString();
    }

    /**
     * Sends a correction for exactly one verse. firstverse drops the leading "N. " label by its
     * length: 3 characters for rows 0 to 8, 4 for rows 9 to 98, and 5 beyond. Example: row 11
     * holds "12. Text", and substring(4) gives "Text".
     */
    private void reportVerse() {
        int count = 0;
        String firstverse = "";
        verseLabel = "";
        for (int i = 0; i < verseCount; ++i) {
            if (selectedFlags[i] == 1) {
                String vreport = Html.fromHtml(listVerses.get(i).noti).toString();
                String[] parts = vreport.split("\\. ");
                if (i < 9) {
                    firstverse = Html.fromHtml(listVerses.get(i).noti).toString().substring(3);
                } else if (i < 99) {
                    firstverse = Html.fromHtml(listVerses.get(i).noti).toString().substring(4);
                } else {
                    firstverse = Html.fromHtml(listVerses.get(i).noti).toString().substring(5);
                }
                verseLabel = parts[0];
                count++;
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode+"_"+chapter+"_"+(i+1));
                    params.putString("versionsid", bibleVersion);
                    analytics.logEvent("reportverse", params);
                } catch (Exception e) {
                }
            }
        }
        // With two or more selected verses, or none, only the correcaomais snackbar is shown.
        if (count == 1) {
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customCorrectionView = inflater.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(br.com.prilafen.nivlive.R.id.layout_root));
            TextView txtversiculo = customCorrectionView.findViewById(br.com.prilafen.nivlive.R.id.versiculo);
            Button btnCancelar = customCorrectionView.findViewById(br.com.prilafen.nivlive.R.id.btncancel);
            Button btnSalvar = customCorrectionView.findViewById(br.com.prilafen.nivlive.R.id.btnsave);
            noteEditText = customCorrectionView.findViewById(br.com.prilafen.nivlive.R.id.txtanotacoes);
            noteEditText.setText(firstverse);
            txtversiculo.setText(bookNames[BibleUtils.getBookIndex(bookCode)] + ": " + chapter + "." + verseLabel);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(customCorrectionView);
            noteDialog = builder.create();
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noteDialog.cancel();
                }
            });

            // The correction is sent only when a network is available. The query string carries
            // the version, the URL-encoded app version name, book, chapter, verseLabel and the
            // URL-encoded edited text.
            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkAvailable()) {
                        final String pagename = "https://www.bible-app.example/ws/insere_correcao.php?";
                        String versionName = "1";
                        try {
                            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            versionName = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        try {
                            HttpClient client = new DefaultHttpClient();
                            String token = "token=YOUR_API_TOKEN";
                            String versao = "&versao=" + bibleVersion;
                            String vapp = "&vapp=" + URLEncoder.encode(versionName);
                            String livro = "&livro=" + bookCode;
                            String capitulo = "&capitulo=" + chapter;
                            String versiculo = "&versiculo=" + verseLabel;
                            String text = "&text=" + URLEncoder.encode(noteEditText.getText().toString());

                            String userpagename = pagename + token + versao + vapp + livro + capitulo + versiculo + text;
                            // The GET runs in SubmitCorrectionTask off the main thread. The
                            // confirmation snackbar is shown at once, without waiting for the
                            // reply.
                            new SubmitCorrectionTask().execute(userpagename);
                        } catch (Exception e) {

                        }
                        Snackbar.make(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG).show();
                        noteDialog.dismiss();
                    } else {
                        Snackbar.make(getView(), getString(br.com.prilafen.nivlive.R.string.correcaocone), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            noteDialog.show();
        } else {
            Snackbar.make(getView(), getString(R.string.correcaomais), Snackbar.LENGTH_LONG).show();
        }
        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorPanel.startAnimation(animation_fab);
        colorPanel.setVisibility(View.INVISIBLE);
        if (bibleVersion.contentEquals("apostolica")) {
            notesScrollView.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    /**
     * Collects the selected verse texts, a ";"-joined list of their verse numbers and the first
     * selected index, then hands them to showShareDialog. That dialog's listeners clear the
     * selection.
     */
    private void shareSelectedVerses() {
        String selectedSentences = "";
        int selectedVerses = 0;
        String selectedVersesString="";
        firstSelectedVerse = 0;
        String textTemp2;
        for (int i = 0; i < verseCount; ++i) {
            if (selectedFlags[i] == 1) {
                textTemp2 = Html.fromHtml(listVerses.get(i).noti).toString();
                selectedSentences = selectedSentences + " " + textTemp2;
                if (selectedSentences.contentEquals("")) {
                    selectedVersesString = "" + (i + 1);
                } else {
                    selectedVersesString = selectedVersesString + ";" + (i + 1);
                }
                if (bibleVersion.contentEquals("niv")) {
                    if (verseNoteCounts[i] > 0) {
                        selectedSentences = selectedSentences.replaceAll("(?<=\\{).*?(?=\\})", "");
                        selectedSentences = selectedSentences.replaceAll("\\{\\}", "");
                        selectedSentences = selectedSentences.replaceAll("  ", " ");
                    }
                }
                // Only the first selected index is kept.
                if (selectedVerses == 0) {
                    firstSelectedVerse = i;
                    selectedVerses = 1;
                }
            }
        }
        String shareTitle;
        // The suffix appended to the share text depends only on whether the version is kja.
        if (bibleVersion.contentEquals("kja")) {
            shareTitle = "Bíblia KJA Offline";
        } else {
            shareTitle = "NIV";
        }
        // textTemp2 is the plain text sent to the messaging app. shareTitle2 adds the suffix and
        // is used for the Facebook quote and the system chooser.
        textTemp2 = bookNames[BibleUtils.getBookIndex(bookCode)] + " " + chapter + ":" + selectedSentences.replace("\uD83D\uDCAC", "");
        String shareTitle2 = bookNames[BibleUtils.getBookIndex(bookCode)] + " " + chapter + ":" + selectedSentences.replace("\uD83D\uDCAC", "") + " - " + shareTitle;

        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorPanel.startAnimation(animation_fab);
        colorPanel.setVisibility(View.INVISIBLE);
        if (bibleVersion.contentEquals("apostolica")) {
            notesScrollView.setVisibility(View.INVISIBLE);
        }

        getActivity().invalidateOptionsMenu();

        showShareDialog(shareTitle2, bookCode, chapter, firstSelectedVerse, selectedVersesString, textTemp2);
    }

    /**
     * Builds verseNotes for the study notes. The file unzipFolder/files/notas/<bookCode>.json
     * under the app files directory holds objects with cap, veri, verf and texto, and only those
     * whose cap equals the current chapter are kept. Any read or parse failure leaves
     * jsonArrayString null, so every verseNotes entry stays null.
     */
    private void loadNotes() {
        List<Integer> startVerseN = new ArrayList<Integer>();
        List<Integer> endVerseN = new ArrayList<Integer>();
        List<String> notesText = new ArrayList<String>();
        String jsonArrayString = null;
        try {
            String PATH = getActivity().getFilesDir().toString() + "/unzipFolder/files/notas";
            File file = new File(PATH + "/" + bookCode + ".json");
            InputStream is = new FileInputStream(file);
            // available() is taken as the file length, and the whole file is read in one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonArrayString = new String(buffer, "UTF-8");

            JSONArray m_jArry = new JSONArray(jsonArrayString);
            for (int i = 0; i < m_jArry.length(); i++) {
                if (Integer.valueOf(m_jArry.getJSONObject(i).getString("cap")).intValue() == chapter.intValue()) {
                    startVerseN.add(Integer.valueOf(m_jArry.getJSONObject(i).getString("veri")));
                    endVerseN.add(Integer.valueOf(m_jArry.getJSONObject(i).getString("verf")));
                    notesText.add(m_jArry.getJSONObject(i).getString("texto"));
                }
            }
        } catch (Exception ex) {
        }

        // The array is sized by verseCursor, so this method must run after the verse query in
        // loadChapterTask.
        verseNotes = new String[verseCursor.getCount()];
        for (int i = 0; i < verseCursor.getCount(); i++) {
            if (jsonArrayString != null) {
                for (int k = 0; k < startVerseN.size(); k++) {
                    int j = i + 1;
                    // Single-verse notes are labelled "v : text". Range notes are labelled
                    // "start-end : text" and added to each verse in the range. Later notes go in
                    // front with a newline. Example: note A on 3..3, then note B on 2..4, leaves
                    // verse 3 with "2-4 : B\n3 : A".
                    if (endVerseN.get(k).equals(startVerseN.get(k))) {
                        if (j == startVerseN.get(k)) {
                            if (verseNotes[i] == null) {
                                verseNotes[i] = startVerseN.get(k) + " : " + notesText.get(k);
                            } else {
                                verseNotes[i] = startVerseN.get(k) + " : " + notesText.get(k) + "\n" + verseNotes[i];
                            }
                        }
                    } else {
                        for (int m = startVerseN.get(k); m <= endVerseN.get(k); m++) {
                            if (j == m) {
                                if (verseNotes[i] == null) {
                                    verseNotes[i] = startVerseN.get(k) + "-" + endVerseN.get(k) + " : " + notesText.get(k);
                                } else {
                                    verseNotes[i] = startVerseN.get(k) + "-" + endVerseN.get(k) + " : " + notesText.get(k) + "\n" + verseNotes[i];
                                }
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Creates the adapter over listVerses. Tap and long tap both toggle selection, and every touch
     * on a row is also fed to a GestureDetector that turns horizontal flings into chapter changes.
     */
    private void setupVerseAdapter() {
        adapter = new VersesAdapter(listVerses, getActivity());
        adapter.setListener(new VersesAdapter.OnItemClickListener() {
            GestureDetector gestureDetector = new GestureDetector(context, new SwipeGestureListener());

            @Override
            public void onItemClick(int position, View v) {
                String POS_TAG = "onItemClick pos = " + position;
                toggleVerseSelection(position);

            }

            @Override
            public void onItemLongClick(int position, View v) {
                toggleVerseSelection(position);

            }

            public void swipeRight() {
                goToPreviousChapter();
            }

            @Override
            public void onItemTouch(int position, View v, MotionEvent event) {
                // Touches go to the detector, which calls onFling below when a fling ends.
                gestureDetector.onTouchEvent(event);
            }

            public void swipeLeft() {
                goToNextChapter();
            }

            public void swipeDown() {
            }

            public void swipeUp() {
            }

            final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    boolean result = false;
                    try {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();

                        // The larger of the two movements decides the axis, and it must exceed 50
                        // px at more than 100 px/s. Example: a move from x 300 to x 120 with
                        // velocityX -800 and only 20 px vertical gives diffX -180, so swipeLeft
                        // opens the next chapter. Vertical flings call empty methods.
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > 50 && Math.abs(velocityX) > 100) {
                                if (diffX > 0) {
                                    swipeRight();
                                } else {
                                    swipeLeft();
                                }
                            }
                        } else {
                            if (Math.abs(diffY) > 50 && Math.abs(velocityY) > 100) {
                                if (diffY > 0) {
                                    swipeDown();
                                } else {
                                    swipeUp();
                                }
                            }
                        }
                        result = true;
                    } catch (Exception exception) {
                    }
                    return result;
                }

                /**
                 * Returning true from onDown keeps the detector tracking the gesture, which
                 * onFling needs.
                 */
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Returns 0 when the manager is missing or is not a GridLayoutManager.
     */
    private int getFirstVisiblePosition() {
        try {
            GridLayoutManager mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            return mLayoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    public void shareNote() {
        verseTextView.getText().toString();
    }

    private boolean isVerseVisible(final int position) {
        try {
            LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // The last two visible rows count as hidden, so a verse about to go off the bottom is
            // already scrolled to. Example: with rows 10 to 20 visible, only rows 10 to 18 count
            // as visible.
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - 2;
            if (firstVisiblePosition <= position && lastVisiblePosition >= position) {
                return true ;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Shows the audio bar, hides the chapter buttons and wires the player controls to
     * audioService. verseTimes becomes audioUrls, which the seek buttons and the progress loop
     * share. A NullPointerException, such as from an unbound service, ends the setup at that
     * point.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showAudioPlayer(final String verseTimes) {
        try {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_left);
            ViewGroup audioPlayer = getActivity().findViewById(br.com.prilafen.nivlive.R.id.playeraudio);
            audioPlayer.startAnimation(animation);
            audioPlayer.setVisibility(View.VISIBLE);
            if (nextButton.getVisibility() == View.VISIBLE) {
                nextButton.hide();
            }
            if (backButtonAd.getVisibility() == View.VISIBLE) {
                backButtonAd.hide();
            }
            closeButton = getActivity().findViewById(br.com.prilafen.nivlive.R.id.buttonAFechar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    audioService.stopPlayback();
                    try {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_right);
                        ViewGroup audioPlayer = getActivity().findViewById(br.com.prilafen.nivlive.R.id.playeraudio);
                        audioPlayer.startAnimation(animation);
                        audioPlayer.setVisibility(View.INVISIBLE);
                        clearSelection();
                        nextButton.show();
                        backButtonAd.show();
                    } catch (Exception e) {

                    }
                }
            });
            audioSeekBar = getActivity().findViewById(br.com.prilafen.nivlive.R.id.SeekBarAudio);
            // The seek bar works in milliseconds: its maximum is the duration, and seekAudio sends
            // its progress back as a position.
            audioSeekBar.setMax(audioService.getDuration());
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekAudio(v);
                    return false;
                }
            });
            // A missing tag becomes the one-entry sentinel array, so the loop and the seek methods
            // find no verse times.
            if (verseTimes != null) {
                audioUrls = verseTimes.split(",");
            } else {
                audioUrls = new String[1];
                audioUrls[0] = "naotem";
            }
            // Starts the 50 ms progress loop.
            try {
                updateAudioProgress(audioUrls);
            } catch (IllegalStateException e) {
            }

            playStopButton = getActivity().findViewById(br.com.prilafen.nivlive.R.id.ButtonPlayStop);
            playStopButton.setImageResource(br.com.prilafen.nivlive.R.drawable.ic_pause_black_24dp);
            playStopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    togglePlayPause(audioUrls);
                }
            });
            backButton = getActivity().findViewById(br.com.prilafen.nivlive.R.id.ButtonBackV);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    seekBackward(audioUrls);
                }
            });
            forwardButton = getActivity().findViewById(br.com.prilafen.nivlive.R.id.ButtonForwardV);
            forwardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    seekForward(audioUrls);
                }
            });
        } catch (NullPointerException e) {

        }
    }

    /**
     * Waits for the service to report playback, checking once a second. The counter runs from 0 to
     * 11, so after at most eleven delayed checks the player is shown anyway and the counter
     * resets.
     */
    public void showAudioPlayerWhenBound(final String verseTimes) {
        if (!audioService.isPlaying() && audioRetryCount <= 10) {
            final Runnable retry = new Runnable() {
                public void run() {
                    showAudioPlayerWhenBound(verseTimes);
                }
            };
            audioRetryCount = audioRetryCount + 1;
            handler.postDelayed(retry, 1000);
        } else {
            audioRetryCount = 0;
            showAudioPlayer(verseTimes);
        }
    }

    /**
     * Seeks to the start of the verse before the current one. The current verse is the first j
     * whose end time is greater than the position, and the start of verse j-1 is the end time at
     * j-2. Example: ends {4.2, 9.8, 15.0} and position 12 s give j 2, so playback jumps to 4200
     * ms. In the second verse it jumps to 0; in the first verse nothing happens.
     */
    private void seekBackward(final String[] audioUrls) {
        int currentDuration = audioService.getCurrentPosition();
        double x = currentDuration * 0.001;
        try {
            for (int j = 0; j < audioUrls.length; j++) {
                if (x < Double.valueOf(audioUrls[j])) {
                    if (j >= 1) {
                        if (j == 1) {
                            audioService.seekTo(0);
                            return;
                        }
                        Double b = Double.parseDouble(audioUrls[j - 2]) * 1000.0d;
                        audioService.seekTo(b.intValue());
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores a verse color under "cores_<bookIndex>_<chapter>_<versiculo>" and sets it on the row
     * model; the caller refreshes the adapter. "transparent" stores null, which SharedPreferences
     * treats as removing the key, while the model keeps "transparent" until the next reload.
     */
    private void highlightVerse(final String color, final int pos) {
        if (color.contentEquals("transparent")) {
            listVerses.get(pos).cores = "transparent";
            String VERSE_KEY = "cores_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + listVerses.get(pos).versiculo;
            editor.putString(VERSE_KEY, null);
            editor.commit();
        } else {
            listVerses.get(pos).cores = color;
            String VERSE_KEY = "cores_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + listVerses.get(pos).versiculo;
            editor.putString(VERSE_KEY, color);
            editor.commit();
            try {
                Bundle params = new Bundle();
                params.putString("color", color);
                params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode+"_"+chapter+"_"+listVerses.get(pos).versiculo);
                params.putString("versionsid", bibleVersion);
                analytics.logEvent("highlightverse", params);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Seeks to the start of the next verse, which is the end time of the current one. Example:
     * ends {4.2, 9.8, 15.0} and position 6 s give j 1 and a seek to 9800 ms. Within the last verse
     * there is no later start, so nothing happens.
     */
    private void seekForward(final String[] audioUrls) {
        int currentDuration = audioService.getCurrentPosition();
        double x = currentDuration * 0.001;
        try {
            for (int j = 0; j < audioUrls.length; j++) {
                if (!audioUrls[j].contentEquals("naotem") && x < Double.valueOf(audioUrls[j])) {
                    if (j < audioUrls.length - 1) {
                        Double b = Double.parseDouble(audioUrls[j]) * 1000.0d;
                        audioService.seekTo(b.intValue());
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Flips the selection of one row. Positions from verseCount onward are the trailer rows and
     * never change, but the adapter refresh and the empty-selection check still run for them.
     */
    private void toggleVerseSelection(final int position) {
        try {
            getActivity().invalidateOptionsMenu();

            if (position < verseCount) {
                // Deselect: NIV verses with notes return to plainTexts, and the stored color
                // replaces the selection gray.
                if (selectedFlags[position] == 1) {
                    if (bibleVersion.contentEquals("niv")) {
                        if (verseNoteCounts[position] > 0) {
                            listVerses.get(position).noti = plainTexts[position];
                        }
                    }
                    verseColor = preferences.getString("cores_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (position + 1), "");
                    listVerses.get(position).cores = verseColor;
                    selectedFlags[position] = 0;
                } else {
                    // Select: NIV verses with notes show selectedTexts and the row is marked
                    // "cinza". The first selection also slides the color panel in and hides the
                    // chapter buttons.
                    selectedFlags[position] = 1;
                    if (bibleVersion.contentEquals("niv")) {
                        if (verseNoteCounts[position] > 0) {
                            listVerses.get(position).noti = selectedTexts[position];
                        }
                    }
                    listVerses.get(position).cores = "cinza";

                    if (colorPanel.getVisibility() == View.INVISIBLE) {
                        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_right);
                        colorPanel.startAnimation(animation_fab);
                        colorPanel.setVisibility(View.VISIBLE);
                        if (bibleVersion.contentEquals("apostolica")) {
                            if (verseNotes[position] != null) {
                                notesScrollView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (backButtonAd.getVisibility() == View.VISIBLE) {
                        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                        backButtonAd.startAnimation(animation_fab);
                        backButtonAd.hide();
                        backButtonAd.setClickable(false);
                    }
                    if (nextButton.getVisibility() == View.VISIBLE) {
                        Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                        nextButton.startAnimation(animation_fab);
                        nextButton.hide();
                        nextButton.setClickable(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // When the last flag is cleared, the panel hides and clearSelection restores the
            // buttons and the menu.
            Boolean contains = Boolean.FALSE;
            for (int g = 0; g < verseCount; g++) {
                if (selectedFlags[g] == 1) {
                    contains = true;
                }
            }

            if (!contains) {
                Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorPanel.startAnimation(animation_fab);
                colorPanel.setVisibility(View.INVISIBLE);
                if (bibleVersion.contentEquals("apostolica")) {
                    notesScrollView.setVisibility(View.INVISIBLE);
                }
                clearSelection();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pausing swaps the icon to play. Resuming restarts updateAudioProgress, because that loop
     * stops scheduling itself once playback is not running. If play throws IllegalStateException,
     * playback is paused again.
     */
    private void togglePlayPause(String[] audioUrls) {
        audioService.getCurrentPosition();
        if (audioService.isPlaying()) {
            playStopButton.setImageResource(br.com.prilafen.nivlive.R.drawable.ic_play_arrow_black_24dp);
            audioService.pause();
        } else {
            playStopButton.setImageResource(br.com.prilafen.nivlive.R.drawable.ic_pause_black_24dp);
            try {
                audioService.play();
                updateAudioProgress(audioUrls);
            } catch (IllegalStateException e) {
                audioService.pause();
            }
        }
    }

    /**
     * Offers four fixed choices: index 0 Facebook, 1 the messaging app, 2 an image, 3 any app.
     * Every choice logs a "share" analytics event with its method and clears the selection, and so
     * do cancelling and dismissing the dialog.
     */
    public void showShareDialog(String title, String bookShare, int chapterShare, int firstSelectedVerse, String selectedVersesString, String textTemp) {
        String chapterShareSelected = String.valueOf(chapterShare);
        // firstSelectedVerse is zero-based, so index 0 becomes verse "1".
        String firstSelectedVerseSelected = String.valueOf(firstSelectedVerse + 1);

        AlertDialog.Builder builder;

        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("text/plain");
        final PackageManager pm = getActivity().getPackageManager();
        final List activityList = pm.queryIntentActivities(shareintent, 0);
        Collections.reverse(activityList);
        final String[] appNames = {"Facebook", "WhatsApp", getString(br.com.prilafen.nivlive.R.string.shareimagetext), getString(br.com.prilafen.nivlive.R.string.shareimageapps)};
        final Integer[] icons = {br.com.prilafen.nivlive.R.drawable.facebook48, br.com.prilafen.nivlive.R.drawable.whatsapp48, br.com.prilafen.nivlive.R.drawable.photos, br.com.prilafen.nivlive.R.drawable.more};
        final String shareTitleFinal = title;
        final String bookFinal = bookShare;
        final String chapterShareSelectedFinal = chapterShareSelected;
        final String firstSelectedVerseSelectedFinal = firstSelectedVerseSelected;

        final String selectedVerseImageParam = selectedVersesString;
        final String shareMessageFinal = textTemp;
        IconArrayAdapter iconAdapter = new IconArrayAdapter(getActivity(), appNames, icons);
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(br.com.prilafen.nivlive.R.string.share));
        builder.setAdapter(iconAdapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int item) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, bookFinal + "_" + chapterShareSelectedFinal + "_" + firstSelectedVerseSelectedFinal);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain");
                params.putString("versionsid", bibleVersion);

                // ShareVerseTask wraps the quote in ShareLinkContent and shows the dialog when it
                // finishes. Nothing happens when the share dialog cannot show link content.
                if (item == 0) {

                    params.putString("method", "Facebook");
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        new ShareVerseTask().execute(shareTitleFinal);
                    }
                }

                // The plain text goes straight to the com.whatsapp package. If no activity accepts
                // it, startActivity throws and the catch ignores it.
                if (item == 1) {
                    params.putString("method", "WhatsApp");
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareMessageFinal);
                    whatsappIntent.setType("text/plain");

                    whatsappIntent.setPackage("com.whatsapp");
                    try {
                        startActivity(whatsappIntent);
                    } catch (Exception e) {

                    }
                }
                // ShareImageActivity gets the book, the chapter, the first verse and the
                // ";"-joined verse list as string extras.
                if (item == 2) {
                    params.putString("method", "Image");
                    Intent share = new Intent(getActivity(), ShareImageActivity.class);
                    share.putExtra("livrod", bookFinal);
                    share.putExtra("capd", chapterShareSelectedFinal);
                    share.putExtra("verd", firstSelectedVerseSelectedFinal);
                    share.putExtra("sver", selectedVerseImageParam);
                    startActivity(share);
                }
                if (item == 3) {
                    params.putString("method", "Other");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, shareTitleFinal);

                    try {
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                    } catch (Exception e) {

                    }
                }
                analytics.logEvent("share", params);
                clearSelection();
            }
        });

        Dialog dialog = builder.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearSelection();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearSelection();
            }
        });
    }

    /**
     * Progress loop of the audio player. Each call reads position and duration, then does one of
     * three things: schedules itself again 50 ms later while playing, stops when playback was
     * paused, or, within 0.4 s of the end, stops and advances to the next chapter. Example: a
     * duration of 180000 ms gives 180.0 s, so the loop keeps going while the position is under
     * 179.6 s.
     */
    public void updateAudioProgress(String[] audioUrls) {
        final int currentDuration;
        try {
            currentDuration = audioService.getCurrentPosition();
        } catch (Exception e) {
            return;
        }
        double currentTime;
        int duration;
        try {
            currentTime = currentDuration * 0.001;
            duration = audioService.getDuration();
        } catch (Exception e) {
            return;
        }
        double totalTime = duration * 0.001;
        try {
            if (currentTime < totalTime - 0.4) {
                if (audioService.isPlaying()) {
                    // The runnable sets the seek bar to the position read in this call, so the bar
                    // trails playback by one 50 ms step.
                    final Runnable updater = new Runnable() {
                        public void run() {
                            updateAudioProgress(audioUrls);
                            audioSeekBar.setProgress(currentDuration);
                        }
                    };

                    if (audioUrls.length >= 1 && audioUrls[0] != "naotem") {
                        highlightVerseForTime(audioUrls, currentDuration);
                    }

                    handler.postDelayed(updater, 50);
                } else {
                    audioService.pause();
                    clearSelection();
                }
            } else {
                if (getActivity() != null) {
                    audioService.pause();
                    audioService.stopPlayback();
                    clearSelection();

                    // only move on to the next chapter while the screen is on
                    if (isScreenOn2(getContext())) {

                        // Repeats goToNextChapter's book and chapter step inline. The new fragment
                        // gets "audiodownload" = true, which makes its loadChapterTask call
                        // playVerseAudio(false) and continue with the next chapter's audio.
                        navigating = 1;
                        editor.putInt("ver", 1);
                        if (chapterCount != null) {
                            if (chapter.intValue() == chapterCount.intValue()) {
                                if (bookIndex == 65) {
                                    editor.putInt("cap", 1);
                                    editor.putString("livro", "01O");
                                    editor.commit();
                                } else {
                                    editor.putString("livro", BibleUtils.getBookCode(bookIndex + 1));
                                    editor.putInt("cap", 1);
                                    editor.commit();
                                }
                            } else {
                                editor.putInt("cap", chapter + 1);
                                editor.putString("livro", bookCode);
                                editor.commit();
                            }
                            backupManager.dataChanged();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("audiodownload", true);
                            Fragment homeFragment = new HomeFragment();
                            homeFragment.setArguments(bundle);
                            FragmentTransaction transactionFinishAudio = getActivity().getSupportFragmentManager().beginTransaction();
                            transactionFinishAudio.setCustomAnimations(br.com.prilafen.nivlive.R.anim.anim_slide_in_left, 0);
                            transactionFinishAudio.replace(rootContainer.getId(), homeFragment, "maintag");
                            transactionFinishAudio.addToBackStack(null);
                            transactionFinishAudio.commit();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks the verse being read. j is the first verse whose end time lies past the position. Its
     * flag is set so clearSelection later resets it, and only its row shows the audio bar.
     * Example: ends {4.2, 9.8, 15.0} and 7300 ms give j 1, the second verse. Row j must hold verse
     * j+1 for the mark to land on the right row.
     */
    private void highlightVerseForTime(String[] audioUrls, int currentDuration) {
        double x = currentDuration * 0.001;
        try {
            for (int j = 0; j < audioUrls.length; j++) {
                if (x < Double.valueOf(audioUrls[j])) {
                    if (j < audioUrls.length) {
                        selectedFlags[j] = 1;
                        // A hidden row, such as an empty ntlh verse, gets the flag but no bar and
                        // no scroll.
                        if (listVerses.get(j).visibilidade != View.GONE) {
                            for (int i = 0; i < verseCount; i++) {
                                if (i == j) {
                                    listVerses.get(i).audiobar = View.VISIBLE;
                                } else {
                                    listVerses.get(i).audiobar = View.INVISIBLE;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The list scrolls only when the row is outside the visible range, so
                            // the loop does not restart a smooth scroll every 50 ms.
                            if (!isVerseVisible(j)){
                                smoothScroller.setTargetPosition(j);
                                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Seeking works only while playing, and the progress is a position in milliseconds.
     */
    private void seekAudio(final View view) {
        if (audioService.isPlaying()) {
            SeekBar seekBar = (SeekBar) view;
            audioService.seekTo(seekBar.getProgress());
        }
    }

    /**
     * From API 20 on, the screen counts as on when any display is not STATE_OFF; older versions
     * ask PowerManager.
     */
    public boolean isScreenOn2(Context context) {
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean check = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    check = true;
                }
            }
            return check;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Downloads the chapter MP3 when a network is available. Otherwise it shows a dialog that
     * closes only through its button.
     */
    private void downloadAudio(String bibleVersion, String verseToDownload) {
        if (isNetworkAvailable()) {
            FirebaseRemoteConfig f = FirebaseRemoteConfig.getInstance();

            if (!f.getString("hostaudio").isEmpty()) {
                audioBaseUrl = f.getString("hostaudio");
            }
            // Example: version "niv", book "01O" and chapter 3 give base + "niv/16/01O_3.mp3".
            String audiofileurl = audioBaseUrl + bibleVersion + "/16/" + bookCode + "_" + chapter + ".mp3";
            new DownloadAudioTask().execute(audiofileurl);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.isdownload));
            builder.setCancelable(false);
            builder.setNegativeButton(getString(br.com.prilafen.nivlive.R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Shows a progress dialog and builds the Facebook ShareLinkContent in the background, with the
     * verse text as its quote. It then opens the ShareDialog with that content and dismisses the
     * progress dialog.
     */
    class ShareVerseTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... verseText) {
            firstSelectedVerse.intValue();

            // linkContent is written in doInBackground and read in onPostExecute. AsyncTask makes
            // writes from the background step visible to onPostExecute.
            linkContent = new ShareLinkContent.Builder()
                    .setQuote(verseText[0])
                    .build();


            return "Done!";
        }

        // The dialog is a view of the activity, so it is shown on the main thread.
        private ShareLinkContent linkContent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(br.com.prilafen.nivlive.R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            shareDialog.show(linkContent);
            progressDialog.dismiss();
        }
    }

    /**
     * Performs the correction GET. A status other than 200 closes the body and throws IOException,
     * which is caught, so the result is null; on success the result is the body text.
     * onPostExecute does nothing with either.
     */
    class SubmitCorrectionTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... url) {
            HttpClient client = new DefaultHttpClient();
            String text = null;
            try {
                HttpGet getRequest = new HttpGet(url[0]);
                HttpResponse getResponse = client.execute(getRequest);
                StatusLine statusLine = getResponse.getStatusLine();

                if (statusLine.getStatusCode() != 200) {
                    getResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                getResponse.getEntity().writeTo(output);
                output.close();
                text = output.toString();
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads one chapter MP3 to the file that playAudio looks for, showing percent progress,
     * then calls playAudio.
     */
    class DownloadAudioTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... url) {
            int a = 0;
            InputStream input = null;
            OutputStream output = null;
            File target = null;
            try {
                URL audiourl = new URL(url[0]);

                URLConnection connection = audiourl.openConnection();
                connection.connect();

                // A content length under 1000 bytes skips the download, including -1 when the
                // server sends no length. playAudio then finds no file and shows its error.
                int lenghtOfFile = connection.getContentLength();
                if (lenghtOfFile >= 1000) {

                    // openStream opens a second connection for the body; the first connection was
                    // used only for the length.
                    input = new BufferedInputStream(audiourl.openStream());

                    // The target path is <external files
                    // dir>/<package>/<version>/mp3/<book>_<chapter>.mp3, the same path that
                    // playAudio and playVerseAudio check.
                    String PATH = getActivity().getExternalFilesDir(null).getPath() + "/" + getActivity().getPackageName() + "/" + bibleVersion;

                    File fileditArrayMp3 = new File(PATH + "/" + "mp3" + "/");
                    fileditArrayMp3.mkdirs();
                    target = new File(getActivity().getExternalFilesDir(null).getPath() + "/" + getActivity().getPackageName() + "/" + bibleVersion + "/" + "mp3" + "/" +
                            bookCode + "_" + chapter + ".mp3");
                    output = new FileOutputStream(target);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((a = input.read(data)) != -1) {
                        total += a;
                        // Example: 512000 of 1024000 bytes read gives "50".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        output.write(data, 0, a);
                    }

                    output.flush();

                    output.close();
                    input.close();
                    return null;
                }
            } catch (Exception e) {
                // A download cut short is not kept, so the next play fetches the chapter again.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException io) {
                }
                if (target != null) target.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {

            }
        }

        /**
         * Creates a horizontal progress dialog that keeps the screen on during the download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            progressDialog.setMessage(getString(br.com.prilafen.nivlive.R.string.download));
            if (progressDialog != null) {
                progressDialog.show();
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
        }

        /**
         * Runs after a successful, skipped or failed download alike; playAudio decides what to do
         * by whether the file exists.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            playAudio();
        }

        @Override
        protected void onCancelled(String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Plays the downloaded chapter. It stops any current playback and starts AudioPlaybackService
     * with action_play and the file path relative to the external files dir. It then reads the
     * verse times and waits for playback before showing the player. Without the file it shows
     * audio_error.
     */
    private void playAudio() {
        try {
            if (audioService.isPlaying()) {
                audioService.pause();
                audioService.stopPlayback();
                clearSelection();
            }
            File file = new File(getActivity().getExternalFilesDir(null), "/" + getActivity().getPackageName() + "/" + bibleVersion + "/" + "mp3" + "/" + bookCode + "_" + chapter + ".mp3");

            if (file.exists()) {
                Intent intentAudio = new Intent(context, AudioPlaybackService.class);
                intentAudio.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + bibleVersion + "/" + "mp3" + "/" +
                        bookCode + "_" + chapter + ".mp3");
                intentAudio.putExtra("title_url", bookNames[BibleUtils.getBookIndex(bookCode)] + " - " + chapter);
                // The book code and chapter travel under the extra keys "01O" and "1".
                intentAudio.putExtra("01O", bookCode);
                intentAudio.putExtra("1", chapter);
                intentAudio.putExtra("speed", playbackSpeed);
                intentAudio.setAction("action_play");
                getActivity().startService(intentAudio);

                // Reading the tag needs the local file, so it comes after the existence check.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(file);
                mmr.setDataSource(getActivity(), uri);
                // the album tag of the chapter audio holds the comma-separated verse end times
                String verseTimes = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                showAudioPlayerWhenBound(verseTimes);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(br.com.prilafen.nivlive.R.string.audio_error));
                builder.setCancelable(true);
                builder.setNegativeButton(getString(br.com.prilafen.nivlive.R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for the audio button. It logs analytics and, on API 23 and later, asks for
     * storage permission when it is missing. It then gates NIV audio behind the purchase and plays
     * the stored file or downloads it. The selection panel is hidden and the selection cleared in
     * every case.
     */
    private void playVerseAudio(boolean playAPI) {

        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode+"_"+chapter);
            params.putString("versionsid", bibleVersion);
            analytics.logEvent("audioverse", params);
        } catch (Exception e) {
        }
        String selectedSentences = "";
        if (playAPI) {
            try {
                for (int i = 0; i < verseCount; ++i) {
                    selectedSentences = selectedSentences + " " + listVerses.get(i).noti;
                }
            } catch (Exception e) {
            }
        }
        // Without the permission, only the request is made; onRequestPermissionsResult calls this
        // method again on a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {

            String isNivBoughtOrFreeM = bibleVersion + " " + bookCode+ " " + nivPurchased;
            // For NIV without the compra_niv purchase, audio is free only for books 01O and 40N.
            // Other books get a dialog whose positive button opens NivLiveBuyFragment.
            if (bibleVersion.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(br.com.prilafen.nivlive.R.string.nivbuydialogtext));
                builder.setTitle(getString(R.string.nivbuydialogtitle));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(br.com.prilafen.nivlive.R.string.nivbuydialogviewprice), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FragmentTransaction transInternal = getActivity().getSupportFragmentManager().beginTransaction();
                        transInternal.setCustomAnimations(br.com.prilafen.nivlive.R.anim.bottom_up, br.com.prilafen.nivlive.R.anim.bottom_down);
                        transInternal.add(rootContainer.getId(), new NivLiveBuyFragment());
                        transInternal.addToBackStack(null);
                        transInternal.commit();
                    }
                });
                builder.setNegativeButton(getString(br.com.prilafen.nivlive.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();

            } else {
                // An existing file plays immediately. Otherwise it is downloaded first, and
                // DownloadAudioTask plays it when done.
                File fileditArray = new File(getActivity().getExternalFilesDir(null), "/" + getActivity().getPackageName() + "/" + bibleVersion + "/" + "mp3" + "/" + bookCode + "_" + chapter + ".mp3");
                if (fileditArray.exists()) {
                    playAudio();
                } else {
                    downloadAudio(bibleVersion, selectedSentences);
                }
            }
        }
        if (colorPanel.getVisibility() == View.VISIBLE) {
            Animation animation_fab = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
            colorPanel.startAnimation(animation_fab);
            colorPanel.setVisibility(View.INVISIBLE);
            if (bibleVersion.contentEquals("apostolica")) {
                notesScrollView.setVisibility(View.INVISIBLE);
            }
        }
        clearSelection();

    }

    /**
     * Uses the fragment's requestPermissions, so the result comes back to this fragment's
     * onRequestPermissionsResult with REQUEST_STORAGE. When a rationale is due, the request waits
     * for the snackbar's button.
     */
    private void requestStoragePermission() {

        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Snackbar.make(getView(), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_STORAGE);
                                } catch (Exception e) {
                                }
                            }
                        }).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the current chapter. onPreExecute empties the list on the main thread. doInBackground
     * queries verses, chapter counts, headings and notes and builds all rows. onPostExecute closes
     * the cursors, sets verseCount and publishes the rows.
     */
    class loadChapterTask extends AsyncTask<Void, Void, String> {
        // Filled in the background and handed to the adapter's list on the main thread, so a
        // layout pass never reads a list that is growing.
        private final List<VerseDisplayModel> loadedVerses = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listVerses.clear();
        }

        /**
         * Both stages sit in catch blocks, so an exception leaves whatever rows were built so far
         * and onPostExecute still runs.
         */
        @Override
        protected String doInBackground(Void... notUsed) {
            try {
                // The apostolica version opens no database here.
                if (!bibleVersion.contentEquals("apostolica")) {
                    databaseHelper = new DatabaseHelper(context);
                    try {
                        databaseHelper.prepareDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }
                    try {
                        databaseHelper.openDatabase();
                    } catch (SQLException sqle) {
                        throw sqle;
                    }
                }
                // bibleVersion is read again, so the query branches use the stored version.
                bibleVersion = preferences.getString("versaob", getString(R.string.versaob));
                try {
                    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
                    // verseCursor holds one row per verse with the columns book, chapter, verse
                    // number and text, plus rver for ntlh.
                    String[] chapterArgs = new String[]{String.valueOf(bookCode), String.valueOf(chapter)};
                    if (bibleVersion.contentEquals("ntlh")) {
                        verseCursor = sqlDB.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto", "rver",}, "livro = ? and capitulo = ?", chapterArgs, null, null, null);
                    } else {
                        verseCursor = sqlDB.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto",}, "livro = ? and capitulo = ?", chapterArgs, null, null, null);
                    }
                    // "group by capitulo" yields one row per chapter, so getCount is a chapter
                    // count: of the previous book for previousBookChapters, and of this book for
                    // chapterCount.
                    Cursor chapterCursor = sqlDB.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(BibleUtils.getBookCode(bookIndex - 1))}, null, null, null);
                    previousBookChapters = chapterCursor.getCount();
                    Cursor bookChapterCursor = sqlDB.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
                    chapterCount = bookChapterCursor.getCount();
                    chapterCursor.close();
                    bookChapterCursor.close();
                    hasTitles = Boolean.FALSE;

                    // Looks up sqlite_master to see whether the database has a titulos table.
                    Cursor cursor = sqlDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'titulos'", null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.close();
                            hasTitles = Boolean.TRUE;
                        }
                        cursor.close();
                    }

                    // Headings come from titulos when that table exists. Otherwise, for the listed
                    // versions, they come from the lines of a gzip asset that contain
                    // "<book>@<chapter>@".
                    if (hasTitles) {
                        titleCursor = sqlDB.query("titulos", new String[]{"livro", "capitulo", "versiculo", "texto", "textoadd"}, "livro = ? and capitulo = ?", chapterArgs, null, null, null);
                    } else if (bibleVersion.contentEquals("acf") || bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("kja") || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga")
                            || bibleVersion.contains("sqlite") || bibleVersion.contains("ntlh") || bibleVersion.contains("nvipt") || bibleVersion.contains("nvt") || bibleVersion.contains("arc")) {
                        titleLines = GzipAssetReader.readLinesContaining(context, bookCode + "@" + chapter + "@", "3");
                    }
                } catch (SQLException sqle) {
                    // On a query failure, the database is recreated and the exception rethrown, so
                    // the outer catch ends this stage without rows.
                    if (!bibleVersion.contentEquals("apostolica")) {
                        try {
                            databaseHelper.createDatabase();
                        } catch (IOException ioe) {
                        }
                    }
                    throw sqle;
                }
                // An out-of-range stored verse, e.g. 40 in a 31-verse chapter, is reset to 1
                // before the scroll in onPostExecute.
                if (verse < 1 || verse > verseCursor.getCount()) {
                    verse = 1;
                }
                // The per-chapter arrays are sized here, one slot per verse row. loadNotes needs
                // verseCursor and fills verseNotes.
                verseViews = new TextView[verseCursor.getCount()];
                plainTexts = new String[verseCursor.getCount()];
                selectedTexts = new String[verseCursor.getCount()];
                selectedFlags = new int[verseCursor.getCount()];
                verseNoteCounts = new Integer[verseCursor.getCount()];
                loadNotes();
            } catch (Exception e) {
            }

            try {

                if (bibleVersion.contentEquals("niv")) {
                    for (int i = 0; i < verseCursor.getCount(); i++) {
                        verseCursor.moveToPosition(i);
                        // split with limit -1 keeps trailing empty parts, so the count is exact.
                        // Example: "a<n>x</n>b<n>y</n>" splits into 3 parts, giving 2 notes.
                        String[] verseNoteCount1 = verseCursor.getString(3).split("<n>",-1);
                        int numberN = verseNoteCount1.length-1;
                        verseNoteCounts[i] = numberN;
                    }
                }
                String emoji = "&#128172;";

                // Builds one VerseDisplayModel per verse with the display settings, the stored
                // color, the stored note and the display HTML.
                for (int i = 0; i < verseCursor.getCount(); i++) {
                    selectedFlags[i] = 0;
                    verseCursor.moveToPosition(i);
                    VerseDisplayModel this_verse = new VerseDisplayModel();
                    this_verse.versiculo = verseCursor.getString(2);
                    this_verse.texto = verseCursor.getString(3);
                    this_verse.tyfontes = typefaces[fontType];
                    this_verse.modo = displayMode;
                    this_verse.audiobar = View.INVISIBLE;
                    this_verse.fonte = fontSize;
                    this_verse.cap = chapter;
                    this_verse.livro = bookCode;
                    this_verse.linguaBan = bibleVersion;
                    this_verse.visibilidade = View.VISIBLE;
                    if (bibleVersion.contentEquals("apostolica")) {
                        if (i == 0) {
                            this_verse.personagens = showCharacters;
                            this_verse.estudos = showStudies;
                            this_verse.ofertas = showOffers;
                            this_verse.tup = tupBar;
                        }
                    }
                    String mString = "";
                    // Stored colors and notes are looked up by the row's versiculo, the same
                    // suffix that highlightVerse writes.
                    this_verse.cores = preferences.getString("cores_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), mString);
                    this_verse.anotacoes = preferences.getString("anotacoes_" + BibleUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), mString);
                    if (bibleVersion.contentEquals("niv")) {
                        String[] verseNoteCount1 = verseCursor.getString(3).split("<n>",-1);
                        int numberN = verseNoteCount1.length-1;
                        verseNoteCounts[i] = numberN;
                        this_verse.notc = verseNoteCounts[i];
                        // selectedTexts turns each <n>...</n> into bold "{ ... }" after the same
                        // character replacement and "{~}" removal that the other texts get.
                        selectedTexts[i] = ("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3)
                                .replace("\uFFFD", "à")
                                .replace("{~}", "")
                                .replaceAll("<n>", "<b>{ ")
                                .replaceAll("</n>", " }</b>"));
                        // plainTexts keeps the note tags but replaces their content with the
                        // marker string held in emoji. A row then shows that a note exists,
                        // without its text.
                        plainTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3)
                                .replace("\uFFFD", "à")
                                .replace("{~}", "")
                                .replaceAll("(?<=<n>).*?(?=</n>)", emoji);
                    }

                    // rver is the label printed before the text: the verse number, or the rver
                    // column for ntlh.
                    this_verse.rver = verseCursor.getString(2);
                    if (bibleVersion.contentEquals("ntlh")) {
                        this_verse.rver = verseCursor.getString(4);
                    }
                    // The display text depends on the case. NIV verses with notes use plainTexts.
                    // Apostolica verses get the marker appended when verseNotes has an entry.
                    // Every other verse drops its note bodies. ntlh also turns newlines into line
                    // breaks and hides verses with empty text.
                    if (bibleVersion.contentEquals("niv") && verseNoteCounts[i] > 0) {
                        this_verse.noti = plainTexts[i];
                    } else if (bibleVersion.contentEquals("apostolica")) {
                        if (verseNotes[i] != null) {
                            emoji = "&#128172;";
                        } else {
                            emoji = "";
                        }
                        String finalText = "<b>" + this_verse.rver + ".</b> " + verseCursor.getString(3)
                                .replace("\uFFFD", "à")
                                .replace("{~}", "")
                                .replaceAll("(?<=<n>).*?(?=</n>)", "") + emoji;
                        // With jesus_red on, which is the default, <J>...</J> spans become font
                        // tags with a fixed color.
                        if (redJesusWords) {
                            finalText = finalText.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }
                        this_verse.noti = finalText;

                    } else {
                        String finalText = "<b>" + this_verse.rver + ".</b> " + verseCursor.getString(3)
                                .replace("\uFFFD", "à")
                                .replace("{~}", "")
                                .replaceAll("(?<=<n>).*?(?=</n>)", "");
                        if (redJesusWords) {
                            finalText = finalText.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }

                        if (bibleVersion.contentEquals("ntlh")) {
                            this_verse.noti = finalText.replace("\n", "<br />");
                            if (verseCursor.getString(3).length() == 0) {
                                this_verse.visibilidade = View.GONE;
                            }
                        } else {
                            this_verse.noti = finalText;
                        }
                    }

                    String finalTitle;
                    // Headings are shown when rtitulos is 0. A titulos row matches on verse
                    // number, with textoadd as a second line when it is non-empty; if several rows
                    // match, the last one wins.
                    if (showTitles == 0) {
                        if (hasTitles) {
                            finalTitle = "";
                            int j = 0;
                            while (true) {
                                try {
                                    if (j >= titleCursor.getCount()) {
                                        break;
                                    }
                                    titleCursor.moveToPosition(j);
                                    if (Integer.parseInt(titleCursor.getString(2)) == Integer.parseInt(verseCursor.getString(2))) {
                                        verseViews[i] = new TextView(context);
                                        if (titleCursor.getString(4).length() > 0) {
                                            finalTitle = "<b>" + titleCursor.getString(3).replace("\\sc", "") + "</b>" + "<br />" + titleCursor.getString(4);
                                        } else {
                                            finalTitle = "<b>" + titleCursor.getString(3).replace("\\sc", "") + "</b>";
                                        }
                                    }
                                } catch (Exception e) {
                                    break;
                                }
                                j++;
                            }

                        } else if (titleLines != null) {
                            finalTitle = "";
                            for (int j = 0; j < titleLines.size(); j++) {
                                try {
                                    // Asset lines split on "@" into book, chapter, verse, heading
                                    // and an optional subheading. Example: "01O@1@1@Heading" gives
                                    // "<b>Heading</b>", and a fifth part is added after a line
                                    // break.
                                    String[] parts = titleLines.get(j).split("@");
                                    if (Integer.parseInt(parts[2]) == Integer.parseInt(verseCursor.getString(2))) {
                                        if (parts.length > 4) {
                                            finalTitle = "<b>" + parts[3] + "</b><br />" + parts[4];
                                        } else {
                                            finalTitle = "<b>" + parts[3] + "</b>";
                                        }
                                    }

                                } catch (NullPointerException n) {

                                }

                            }
                        } else {
                            finalTitle = "";
                        }
                    } else {
                        finalTitle = "";
                    }

                    this_verse.titulo = finalTitle;
                    this_verse.copyright = false;
                    this_verse.read = false;
                    this_verse.nvt = false;
                    this_verse.publicidade = false;
                    loadedVerses.add(this_verse);
                }

                VerseDisplayModel verse_read = new VerseDisplayModel();
                verse_read.read = true;
                verse_read.copyright = false;
                verse_read.cap = chapter;
                verse_read.livro = bookCode;
                verse_read.linguaBan = bibleVersion;
                verse_read.readkey = readKey;
                verse_read.readtotalkey = readTotalKey;
                verse_read.readchapter = chapterRead;
                verse_read.nvt = false;
                verse_read.publicidade = false;
                loadedVerses.add(verse_read);
                if (bibleVersion.contentEquals("nvt")) {

                    FirebaseRemoteConfig f = FirebaseRemoteConfig.getInstance();
                    String nvttext ="Adquira a versão física da NVT";
                    String nvtlink ="https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG";
                    if (!f.getString("nvttext").isEmpty()) {
                        nvttext = f.getString("nvttext");
                    }
                    if (!f.getString("nvtlink").isEmpty()) {
                        nvtlink = f.getString("nvtlink");
                    }
                    // getLong returns 0 when the key is not configured.
                    long nvtSize = f.getLong("nvtTextSize");

                    VerseDisplayModel verse_nvt = new VerseDisplayModel();
                    verse_nvt.read = false;
                    verse_nvt.copyright = false;
                    verse_nvt.texto = nvttext;
                    verse_nvt.fonte = (float) nvtSize;
                    verse_nvt.titulo = nvttext;
                    verse_nvt.readkey = nvtlink;
                    verse_nvt.nvt = true;
                    verse_nvt.publicidade = false;
                    loadedVerses.add(verse_nvt);
                }
                // The ad row is appended only when ads are not removed and the bannerrect flag is
                // on.
                if (!adFree && showBanner) {
                    VerseDisplayModel verse_bann = new VerseDisplayModel();
                    verse_bann.read = false;
                    verse_bann.copyright = false;
                    verse_bann.nvt = false;
                    verse_bann.publicidade = true;

                    verse_bann.cap = chapter;
                    verse_bann.livro = bookCode;
                    verse_bann.linguaBan = bibleVersion;
                    verse_bann.readkey = readKey;
                    verse_bann.readtotalkey = readTotalKey;
                    verse_bann.readchapter = chapterRead;
                    loadedVerses.add(verse_bann);
                }
                VerseDisplayModel verse_Copyright = new VerseDisplayModel();
                verse_Copyright.copyright = true;
                verse_Copyright.read = false;
                verse_Copyright.nvt = false;
                verse_Copyright.linguaBan = bibleVersion;
                verse_Copyright.publicidade = false;
                verse_Copyright.texto = BibleUtils.getCopyright(bibleVersion, context);
                loadedVerses.add(verse_Copyright);
            } catch (Exception e) {

            }

            return "Done!";
        }

        /**
         * Runs on the main thread. verseCount is set and the cursors are closed only now, and the
         * rows built in the background are published in one step.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                if (chapter == null) {
                    chapter = 1;
                }
                if (verseCursor != null) {
                    verseCount = verseCursor.getCount();
                    verseCursor.close();
                } else {
                    verseCount = 0;
                }
                if (titleCursor != null) {
                    titleCursor.close();
                }
                listVerses.addAll(loadedVerses);
                adapter.notifyDataSetChanged();
                Bundle args = getArguments();

                // The flag is removed before playing, so a later load by the same instance does
                // not start the audio again.
                if (args != null && Boolean.valueOf(args.getBoolean("audiodownload", false))) {
                    args.remove("audiodownload");
                    playVerseAudio(false);
                }

            } catch (Exception e) {

            }
            try {
                // The saved verse maps to row verse - 1. The list scrolls only when onResume has
                // already set scrollToVerse.
                if (scrollToVerse == 1 && verse > 0 && verse <= verseCount) {
                    recyclerView.getLayoutManager().scrollToPosition(verse - 1);
                }
                scrollToVerse = 0;
            } catch (Exception e) {

            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
