/*
 * Builds a shareable picture of Bible verses. It loads one chapter from the database into tappable
 * rows, and keeps the selected verses' combined text and a reference such as "1-3,5" on a card.
 * The card's background comes from a horizontal strip of colours, gradients and remote images, or
 * from a camera or gallery picture that is scaled to the screen and turned upright from its EXIF
 * orientation. The card is then snapshotted to share or save, or its text is copied. verseViews,
 * verseTexts and selectedFlags are parallel arrays indexed by verse position, and that position is
 * also each row's view id. Request code 200 starts the image picker, 23 asks for storage access
 * and 107 asks for camera access.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.ImageTextItem;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareImageActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * Background choices from buildImageOptions; the adapter and its click handler read them by
     * position.
     */
    private List<ImageTextItem> options;
    RecyclerView optionsRecycler;
    ImageOptionAdapter optionsAdapter;
    ImageButton insertImageButton;
    ImageView backgroundImage ;
    ImageView logoImage ;
    /**
     * transparentLayout is shown over photo backgrounds and hidden over the plain resource
     * backgrounds; verseContainer receives one TextView per verse of the chapter.
     */
    LinearLayout transparentLayout,verseContainer;
    /**
     * picUri holds the last picked image and survives recreation through the saved state.
     * cameraUri holds the last URI made by createCaptureUri, or null.
     */
    Uri picUri; Bitmap selectedBitmap; private Uri cameraUri;

    String[] bookNames;
    /**
     * verseViews[i] is the row for verse i+1, and its view id is i. bodyText and titleText are the
     * verse text and the reference shown on the card.
     */
    TextView bodyText, titleText,verseViews[];
    String[] verseTexts;
    DatabaseHelper dbHelper;
    /**
     * verseCount is the number of rows in the chapter. selectedFlags[i] is 1 when verse i+1 is
     * selected and 0 otherwise; no other value is ever stored.
     */
    int verseCount,selectedFlags[];
    /**
     * Permissions from the camera flow that were still missing when request 107 was sent; they are
     * checked again when its result arrives.
     */
    private ArrayList<String> pendingPermissions;
    private CoordinatorLayout coordinatorLayout;
    /**
     * book starts as the book code from the intent and is then replaced by the code read from the
     * first database row in loadVerses.
     */
    String verseSelection,book,chapter,verse,version;
    /**
     * Theme value from preferences. 0 keeps the default theme, and 1 also makes verse rows white.
     */
    Integer mode;
    /**
     * Request code for the storage permission asked for by the save menu item; the camera flow
     * uses 107.
     */
    private int permissionRequestCode = 23;
    NestedScrollView scrollView;
    /**
     * Set to 1 by loadVerses and cleared after the first layout pass, so the automatic scroll to
     * the opening verse happens once.
     */
    Integer scrollPending;

    /**
     * True from API 23 on, where permissions are granted at run time.
     */
    private boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns a FileProvider URI for the capture file and also stores it in cameraUri. It returns
     * null when there is no external cache directory or when building the URI throws, for example
     * when createCaptureFile returned null.
     */
    private Uri createCaptureUri() {
        Uri outputFileUri;
        if (getExternalCacheDir() != null) {
            try {
                outputFileUri = FileProvider.getUriForFile(this,"br.com.prilafen.nivlive.provider",createCaptureFile());
            }catch (Exception ex) {
                outputFileUri = null;
            }
        } else {
            outputFileUri = null;
        }
        cameraUri = outputFileUri;
        return outputFileUri;
    }

    /**
     * The file always has the same name in the app's external files directory, so each capture
     * overwrites the last one. Returns null if the directory cannot be created.
     */
    private File createCaptureFile() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File saveFile = null;
        String dirName = "";
        File saveDir = null;
        saveDir = new File(getExternalFilesDir(null), dirName);
        try {

            if (!saveDir.exists()) {
                if (!saveDir.mkdirs()) {
                    return null;
                }
            }
        }catch (Exception ex) {
            return saveFile;
        }

        String mediaName = "IMG_BIBLE"  + ".jpg";
        saveFile = new File(saveDir.getPath() + File.separator + mediaName);
        return saveFile;
    }

    // Adding the image to the gallery needs write access to storage.
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void CreateText(View view) {
        // bookNames is looked up by the index BibleUtils gives for the book code, so it must
        // already be loaded for the current version.
        String book = bookNames[BibleUtils.getBookIndex(this.book)];
        // versao starts as "Book chapter:". control is true until the first selected verse is met,
        // and posverseanterior holds the index of the previous selected verse.
        String versao = book+" "+ chapter +":";String texto = "";Boolean control = true;Boolean control2 = false; int i = 0; int posverseanterior = 0;
        // Toggles the tapped row, then rebuilds the text and the reference from scratch by walking
        // every verse in ascending order, so the result never depends on the order of the taps.
        for(i = 0; i < verseCount;i ++) {
            // Rows are matched by id because loadVerses set each row's id to its index.
            if(verseViews[i].getId() == view.getId()) {//qual foi selecionado
                if(selectedFlags[i] == 1) {
                    ((TextView) view).setBackgroundDrawable(null);
                    selectedFlags[i] = 0;
                } else {
                    selectedFlags[i] = 1;
                    ((TextView) view).setBackgroundColor(Color.LTGRAY);
                }
            }
            if(selectedFlags[i] == 1) {
                texto += " "+verseTexts[i];
                // The first selected verse opens the reference with its number alone.
                if(control) {
                    versao += String.valueOf(i+1);
                    control = false;
                    posverseanterior = i;
                }  else {
                    // posverseanterior becomes previous index + 1, so the test below is true only
                    // when this verse directly follows the previous selected one.
                    posverseanterior = posverseanterior + 1;
                    if(i==posverseanterior) {
                        control2 = true;

                        String strPesquisa = "-";
                        // Example with verses 1, 2 and 3 selected. At i=1 the text after the last
                        // "-" is the whole "Gen 1:1", which is not "1", so "-2" is appended. At
                        // i=2 the last piece "2" equals versant "2", so it is replaced and the
                        // reference becomes "Gen 1:1-3".
                        String[] arrel = versao.split(strPesquisa);
                        String   aobel = arrel[arrel.length-1];
                        String versant = String.valueOf(posverseanterior);
                        // versant is the previous verse's number. If the reference already ends in
                        // a range ending there, that end is replaced; otherwise a new range is
                        // opened from the previous verse.
                        if(aobel.contentEquals(versant)) {
                            String novo = versao.substring(0,versao.length() - (versant.length()));
                            versao = novo+String.valueOf(i +1);
                        } else {
                            versao += "-"+String.valueOf(i+1);
                        }



                    } else {
                        // A gap after the previous selection: both branches append a comma and the
                        // verse number, so selecting 1 and 3 gives "Gen 1:1,3".
                        if (control2) {
                            versao += ","+String.valueOf(i+1);

                        } else {
                            versao += ","+String.valueOf(i+1);

                            control2 = false;
                        }
                    }
                    // Records this verse as the previous one for the next adjacency test.
                    posverseanterior = i;


                }
            }



        }

        // With nothing selected the card shows the empty-selection message and no reference.
        if (texto.contentEquals("")) {
            texto=getString(R.string.shareimageempty);
            versao="";
        }
        // The verse text is parsed as HTML, and each verse is preceded by a space.
        bodyText.setText(Html.fromHtml(texto));
        titleText.setText(versao);

    }
    public Intent createImageChooserIntent() {

        Intent intent;
        // Building the URI here also stores it in cameraUri; onActivityResult falls back to that
        // field.
        Uri outputFileUri = createCaptureUri();
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // collect all camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // Each camera app gets read and write access to the output URI, both through the
            // intent flags and through an explicit grant to its package, so it can write the photo
            // there.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String debug = "" + outputFileUri;
            if (outputFileUri != null) {
                getApplicationContext().grantUriPermission(res.activityInfo.packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Without an output URI the camera intent carries no EXTRA_OUTPUT.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntents.add(intent);
        }

        // collect all gallery intents
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // Gallery apps only need read access, and they return the picked URI in the result
            // data.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            allIntents.add(intent);
        }

        // the main intent is the last in the list, unless the documents UI is present
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent1 : allIntents) {
            // When the system documents picker is present, it becomes the chooser's main target.
            if (intent1.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent1;
                break;
            }
        }
        // The main intent is removed so it is not listed a second time among the extra choices.
        allIntents.remove(mainIntent);

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    protected void shareImage() {


        try {
            // The card view is drawn into its drawing cache at the size of its first child, so the
            // snapshot covers exactly that content.
            View imageScreen =  this.findViewById(R.id.shareImage);
            imageScreen.setDrawingCacheEnabled(true);
            FrameLayout fl = this.findViewById(R.id.shareImage);
            int height = fl.getChildAt(0).getHeight();
            int width = fl.getChildAt(0).getWidth();
            // The view is laid out at the child's width and height before the cache is built,
            // which fixes the bitmap size.
            imageScreen.layout(0, 0, width, height);
            imageScreen.buildDrawingCache(true);
            // A copy is taken because disabling the drawing cache just below releases the cached
            // bitmap.
            Bitmap imageScreenSnapshot = Bitmap.createBitmap(imageScreen.getDrawingCache());
            //releases the cached drawing creating form drawing cache
            imageScreen.setDrawingCacheEnabled(false);


            // The same file in the external cache is overwritten on every share.
            File newFile = new File(this.getApplicationContext().getExternalCacheDir(), "toshare.png");

            // The authority is the package name plus ".provider"; the file's directory must be
            // covered by that provider's paths, or this call throws.
            Uri contentUri = FileProvider.getUriForFile (this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", newFile);



            FileOutputStream stream = new FileOutputStream(newFile);
            imageScreenSnapshot.compress(Bitmap.CompressFormat.PNG,100,stream);
            stream.flush();
            stream.close();
            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The receiving app gets read access to the content URI only through this flag.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(sendIntent,  this.getString(R.string.share)));
        }catch(Exception ex) {
            ex.printStackTrace();
        }


    }

    protected void saveImage() {


        // Same snapshot as shareImage, but the cache bitmap is used directly, so it must be
        // inserted before destroyDrawingCache runs below.
        View imageScreen =  this.findViewById(R.id.shareImage);
        imageScreen.setDrawingCacheEnabled(true);

        FrameLayout fl = this.findViewById(R.id.shareImage);
        int height = fl.getChildAt(0).getHeight();
        int width = fl.getChildAt(0).getWidth();
        imageScreen.layout(0, 0, width, height);
        imageScreen.buildDrawingCache(true);
        Bitmap imageScreenSnapshot = imageScreen.getDrawingCache();

        // The current reference text becomes the image title and the app name becomes its
        // description.
        MediaStore.Images.Media.insertImage(getContentResolver(), imageScreenSnapshot,
                titleText.getText().toString(), getString(R.string.app_name));
        Snackbar.make(coordinatorLayout, "Imagem salva", Snackbar.LENGTH_LONG).show();

        imageScreen.destroyDrawingCache();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String debug = resultCode + " -1";
        // Cancelled or failed results leave the background unchanged.
        if (resultCode == Activity.RESULT_OK) {
            debug = resolveImageUri(data) + " ";
            // resolveImageUri is called three times here. For a camera result each call runs
            // createCaptureUri again, which rebuilds the same fixed file path and so yields the
            // same URI.
            if (resolveImageUri(data) != null) {
                picUri = resolveImageUri(data);
                debug = picUri + " ";

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    // The image is decoded at roughly screen width; see loadScaledBitmap.
                    selectedBitmap = loadScaledBitmap(picUri);

                        Bitmap rotatedBitmap =selectedBitmap;
                    // The orientation tag is read from a second, separate stream because the
                    // bitmap decode consumed its own streams.
                    InputStream in = getContentResolver().openInputStream(picUri);
                    ExifInterface ei = new ExifInterface(in);
                    in.close();
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Only the 90, 180 and 270 tags rotate the bitmap. Mirrored tags, NORMAL and
                    // UNDEFINED keep it as decoded.
                    switch(orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotatedBitmap = rotateBitmap(selectedBitmap , 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotatedBitmap = rotateBitmap(selectedBitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotatedBitmap = rotateBitmap(selectedBitmap, 270);
                            break;

                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            rotatedBitmap = selectedBitmap;
                    }



                    // A picked photo always gets the white logo variant. The "kja" and
                    // "apostolica" versions override it with their own white logos.
                    backgroundImage.setImageBitmap(rotatedBitmap);
                    logoImage.setImageResource(R.drawable.logoshareimagebranco);
                    if(version.contentEquals("kja")) {
                        logoImage.setImageResource(R.drawable.logokjabranco);
                    } else if(version.contentEquals("apostolica")) {
                        logoImage.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    // The overlay is shown over the photo, as it is for the remote image
                    // backgrounds.
                    transparentLayout.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
            {
                try {
                    // When no URI could be resolved, the last capture URI is used instead, and no
                    // orientation correction is done.
                    selectedBitmap = loadScaledBitmap(cameraUri);

                    backgroundImage.setImageBitmap(selectedBitmap);
                    logoImage.setImageResource(R.drawable.logoshareimagebranco);
                    if(version.contentEquals("kja")) {
                        logoImage.setImageResource(R.drawable.logokjabranco);
                    } else if(version.contentEquals("apostolica")) {
                        logoImage.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    transparentLayout.setVisibility(View.VISIBLE);


                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Filled on result 107 and never cleared, so entries from earlier rounds stay in it.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackupManager bm;
        bm = new BackupManager(ShareImageActivity.this);


        // The "Options" preferences supply the purchase flag, the theme value under "modo" and the
        // Bible version under "versaob".
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);

        Boolean semads = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        version = preferences.getString("versaob",getString(R.string.versaob));
        // setTheme must run before setContentView so the layout is inflated with the chosen theme.
        if (mode >= 1) {
            this.setTheme(BibleUtils.getThemeId(mode, false));
        }

        setContentView(R.layout.activity_share_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On dark themes the toolbar title is drawn white.
        if(BibleUtils.isDarkMode(mode)) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }

        coordinatorLayout = findViewById(R.id.coordinator);
        try {
            // Any failure while enabling the home button is ignored.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ex) {
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button shares the current card.
                shareImage();

            }
        });

        setTitle(getString(R.string.title_activity_share_image));

        optionsRecycler = findViewById(R.id.horizontal_recycler_view);

        // The options list must be built before the adapter, which keeps the list it is given.
        options = buildImageOptions();

        // Clicks in the adapter write to logoImage, backgroundImage and transparentLayout. Those
        // are assigned below, before any click can arrive.
        optionsAdapter = new ImageOptionAdapter(options, getApplication());
        LinearLayoutManager horizontalLayoutManagaer= new LinearLayoutManager(ShareImageActivity.this, LinearLayoutManager.HORIZONTAL, false);

        optionsRecycler.setLayoutManager(horizontalLayoutManagaer);
        optionsRecycler.setAdapter(optionsAdapter);

        backgroundImage = findViewById(R.id.profileBg);
        insertImageButton = findViewById(R.id.insertImagem);

        logoImage = findViewById(R.id.logoshare);
        // The starting logo depends on the version. Other versions keep the logo defined in the
        // layout.
        if(version.contentEquals("kja")) {
            logoImage.setImageResource(R.drawable.logokjanormal);
        } else if(version.contentEquals("apostolica")) {
            logoImage.setImageResource(R.drawable.logoshareapostolica);
        }

        transparentLayout = findViewById(R.id.tltransparente);

        verseContainer = findViewById(R.id.linearLayout1);
        bodyText = findViewById(R.id.textoprincipal);
        titleText = findViewById(R.id.textotitulo);

        // Book display names for the chosen version, indexed through BibleUtils.getBookIndex.
        bookNames = BibleUtils.getBookNames(version,this);
        // scrollPending starts at 0 so the layout listener does nothing until loadVerses arms it.
        scrollView = findViewById(R.id.nestedscrollview); scrollPending = 0;


        Bundle extras = getIntent().getExtras();
        // Without extras no verses are loaded, and the verse arrays stay null.
        if(extras != null) {
            // Missing extras fall back to book "01O", chapter "01" and verse "01".
            book = extras.getString("livrod","01O");
            chapter = extras.getString("capd", "01");
            verse = extras.getString("verd", "01");
            verseSelection = extras.getString("sver");
            // "0" means a single verse rather than a list separated by ";".
            if (verseSelection == null) {
                verseSelection = "0";
            }
            loadVerses(book,chapter, verse, verseSelection);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_image, menu);
        // On dark themes every menu icon is tinted white.
        if(BibleUtils.isDarkMode(mode)) {

            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    // mutate() gives this item its own drawable state, so the tint does not spread
                    // to other users of the same drawable.
                    drawable.mutate();

                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);


    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copy puts the text on the clipboard; Save needs storage permission first.
        switch(item.getItemId())
        {
            case R.id.copy:
                copyToClipboard(); return true;

            case R.id.save:
                // If permission has to be requested first, the image is not saved. The result
                // handler only shows a message, so the user must tap Save again.
                if (hasStoragePermission()) {
                    saveImage();
                }
                else {

                    requestStoragePermission();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Uses request code 23, which onRequestPermissionsResult handles separately from the
        // camera's 107.
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
    }




    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Storage result: a message reports whether access was granted.
        if (requestCode == permissionRequestCode) {


            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(coordinatorLayout, R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();

            } else {

                Snackbar.make(coordinatorLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        }
        // Camera result: the pending permissions are checked one by one, and any still denied are
        // collected.
        if (requestCode == 107) {

            try {
                // Any exception during the check, such as pendingPermissions being null, is
                // ignored.
                for (String permission : pendingPermissions) {
                    if (!isPermissionGranted(permission)) {
                        missingPermissions.add(permission);
                    }
                }

            } catch (Exception ex) {
            }

            if (missingPermissions.size() > 0) {

                // The dialog is shown only when the system says a rationale is due for the first
                // missing permission. Otherwise nothing more happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(missingPermissions.get(0))) {
                    showPermissionRationale("These permissions are mandatory for the application. Please allow access.", new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Pressing OK asks again with the same code, so this handler runs
                                // again.
                                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 107);

                            }
                        }
                    });

                    // After the dialog is shown, nothing further runs for this result.
                    return;
                }
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only picUri is restored; cameraUri and the chosen background are not saved here.
        picUri = savedInstanceState.getParcelable("pic_uri");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pic_uri", picUri);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The up arrow behaves like the back button.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    /**
     * Called from the layout. With camera access it opens the picker; without it, it asks for the
     * missing permissions and the user must tap again after granting them.
     */
    public void takePicture(View view) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = createImageChooserIntent();
            // 200 is the request code of the picker result handled in onActivityResult.
            startActivityForResult(intent, 200);
        } else {
            // cameraPermissions is a field, so every denied attempt adds both entries again.
            // filterMissingPermissions then keeps each missing copy.
            cameraPermissions.add(Manifest.permission.CAMERA);
            cameraPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            pendingPermissions = filterMissingPermissions(cameraPermissions);
            // Below API 23 no request is made here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (pendingPermissions.size() > 0) {


                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 107);

                }

            }            }
    }


    private ArrayList<String> cameraPermissions = new ArrayList<>();
    /**
     * Rotates around the origin; createBitmap works out the new bounds, so a 90° turn of a 400x300
     * bitmap gives 300x400. The last argument turns on filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Order matters. The adapter chooses the loader by position (up to 15 from imageId, later from
     * the file name), not by item content. txt "0" selects the white logo; any other value selects
     * the normal one.
     */
    public List<ImageTextItem> buildImageOptions() {
        // Positions 0 to 15 are the 16 colour and gradient resources, which matches the adapter's
        // position <= 15 test.
        List<ImageTextItem> itemImage=new ArrayList<>();
        // Only the first entry uses "1", so only the white background switches to the normal,
        // non-white logo.
        itemImage.add(new ImageTextItem(R.color.white,"1",false,"not"));
        itemImage.add(new ImageTextItem(R.color.black,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_bgrey,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_blue,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_brown,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_cyan,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_default,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_dpurple,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_green,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_indigo,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_lblue,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_orange,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_pink,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_purple,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_red,"0",false,"not"));
        itemImage.add(new ImageTextItem(R.drawable.degrade_teal,"0",false,"not"));
        // From position 16 on, each entry is loaded from the remote path by its file name.
        itemImage.add(new ImageTextItem(1,"0",true,"tempimage02.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"tempimage03.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"ic_user_background.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share01.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share02.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share03.jpg"));

        itemImage.add(new ImageTextItem(1,"0",true,"share04.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share05.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share06.png"));
        itemImage.add(new ImageTextItem(1,"0",true,"share07.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share08.png"));
        itemImage.add(new ImageTextItem(1,"0",true,"share09.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share10.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share11.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share12.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share13.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share14.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share15.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share16.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share17.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share18.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share19.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share20.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"share21.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"all365day.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"default01.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"easter7day.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"famouspsalms.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"greatmiracles.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"mt28day.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"nt90day.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"strongwomen.jpg"));
        itemImage.add(new ImageTextItem(1,"0",true,"thegospels.jpg"));

        return itemImage;
    }
    Bitmap loadScaledBitmap(Uri fileUri) {
        // The target is the screen width in pixels, taken from the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        InputStream inputStreamImg = null;
        try {
            inputStreamImg = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds reads only the image size into bounds, without
        // allocating pixels.
        BitmapFactory.decodeStream(inputStreamImg, null, bounds);
        closeStream(inputStreamImg);
        try {
            inputStreamImg = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        closeStream(inputStreamImg);

        // If the stream could not be opened, these stay at the defaults of the Options object.
        int imageWidth = bounds.outWidth;
        int imageHeight = bounds.outHeight;
        float scaleFactor =1;
        float  scalePHeight = width*(float)1.0;

        // The longer side is fitted to the screen width. Example: width 1080 and a 3000x4000 photo
        // give scaleFactor 1080/4000 = 0.27, so the target is 810x1080. A photo already narrower
        // than 1080 on its long side keeps factor 1.
        if(imageWidth < imageHeight) {
            if(imageHeight > scalePHeight ) {
                scaleFactor = scalePHeight/(imageHeight * (float)1);
            }
        } else {
            if(imageWidth > scalePHeight ) {
                scaleFactor = scalePHeight/(imageWidth * (float)(1));
            }
        }






        int realWidth = (int)(imageWidth*scaleFactor);
        int realHeight = (int)(imageHeight*scaleFactor);

        // The target size only picks a sample rate, so the decoded bitmap can be larger than
        // realWidth x realHeight.
        return decodeBitmapFromUri(this, fileUri, realWidth , realHeight);
    }
    /**
     * Decodes in two passes over two streams: the first reads only the dimensions to pick
     * inSampleSize, the second decodes the pixels. Returns null if the stream cannot be opened or
     * decoded.
     */
    public static Bitmap decodeBitmapFromUri(Context ctx, Uri uri, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream input = null;
        try {
            input = ctx.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(input , null, options);
        closeStream(input);
        // inJustDecodeBounds must be reset before the second decode, or no pixels would be
        // returned.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            input = ctx.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // BitmapFactory rounds the sample size down to a power of two, so the 4000x3000 example
        // with sample 4 decodes to 1000x750.
        Bitmap decoded = BitmapFactory.decodeStream(input , null,options);
        closeStream(input);
        return decoded;
    }

    // Closes a stream that may not have opened
    private static void closeStream(InputStream stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps both decoded sides at or above the requested size by taking the smaller ratio.
     * Example: 4000x3000 asked for 1080x810 gives round(3.70)=4 and round(3.70)=4, so the result
     * is 4. An image within the requested size gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float)height / (float)reqHeight), Math.round((float)width / (float)reqWidth));
        }
        return inSampleSize;
    }


    /**
     * The result counts as a camera capture when there is no data or when its action is
     * ACTION_IMAGE_CAPTURE. Then the capture URI is rebuilt, which also updates cameraUri;
     * otherwise the picked content URI is returned and may be null.
     */
    public Uri resolveImageUri(Intent data) {
        String action = null; boolean isCamera;
        if (data != null) {
            action = data.getAction();
        }

        // no result data means the camera wrote to the capture URI
        isCamera = data == null || (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE));
        Uri selectedImageUri = isCamera ? createCaptureUri() : data.getData();
        return selectedImageUri;
    }

    /**
     * Returns the permissions not yet granted, in input order and with duplicates kept.
     */
    private ArrayList<String> filterMissingPermissions(ArrayList<String> permissions) {
        ArrayList<String> resultPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                resultPermission.add(permission);
            }
        }
        return resultPermission;
    }

    private boolean isPermissionGranted(String permission) {
        // Always true below API 23, where permissions are granted at install time. From 23 on it
        // asks checkSelfPermission.
        return !supportsRuntimePermissions() || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Cancel just dismisses the dialog. Only OK runs the listener.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Cancel",null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Shows the background strip. Each item sets the card's background, logo variant and overlay
     * when tapped, and item positions must line up with buildImageOptions.
     */
    public class ImageOptionAdapter extends RecyclerView.Adapter<ImageOptionAdapter.OptionViewHolder> {

        public class OptionViewHolder extends RecyclerView.ViewHolder{
            TextView titleText;
            ImageView imageView;
            public OptionViewHolder(View itemView) {
                super(itemView);

                imageView= itemView.findViewById(R.id.imageview);
                titleText= itemView.findViewById(R.id.txtview);
            }
        }

        /**
         * Replaced by the constructor's list, which is used as given with no copy made.
         */
        List<ImageTextItem> items= Collections.emptyList();
        public ImageOptionAdapter(List<ImageTextItem> items, Context ctx) {

            this.items=items;
        }


        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView;
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false);
            OptionViewHolder itemHolder = new OptionViewHolder( layoutView );
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, final int position) {

            try {
                // Items 0 to 15 are drawable or colour resource ids; later items are fetched with
                // Picasso from a fixed remote base path plus the item's file name, and
                // degrade_brown shows while loading and on error.
                if (position <= 15) {
                    holder.imageView.setImageResource(items.get(position).imageId);
                } else {

                    RequestCreator foto = Picasso.with(holder.imageView.getContext()).load("https://images.example/drawable/" + items.get(position).url);
                    foto.placeholder(R.drawable.degrade_brown);
                    foto.error(R.drawable.degrade_brown);
                    foto.into(holder.imageView);
                }
            }catch (Exception ex) {

            }

            // The item's label text is shown under each thumbnail.
            holder.titleText.setText(items.get(position).txt);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the item is bound; the handler uses it to read the
                    // item again when tapped.
                    String nome = items.get(position).txt.toString();
                    Boolean transpar = items.get(position).transId;
                    // Label "0" selects the white logo, and any other label the normal logo. In
                    // each case the kja and apostolica versions use their own matching variant.
                    if(nome.contentEquals("0")) {
                        logoImage.setImageResource(R.drawable.logoshareimagebranco);
                        if(version.contentEquals("kja")) {
                            logoImage.setImageResource(R.drawable.logokjabranco);
                        } else if(version.contentEquals("apostolica")) {
                            logoImage.setImageResource(R.drawable.logoshareapostolicabranco);
                        }

                    } else {
                        logoImage.setImageResource(R.drawable.logoshareimage);
                        if(version.contentEquals("kja")) {
                            logoImage.setImageResource(R.drawable.logokjanormal);
                        } else if(version.contentEquals("apostolica")) {
                            logoImage.setImageResource(R.drawable.logoshareapostolica);
                        }
                    }
                    // The overlay follows the item's transparency flag.
                    if(transpar) {
                        transparentLayout.setVisibility(View.VISIBLE);
                    } else {
                        transparentLayout.setVisibility(View.INVISIBLE);
                    }
                    try {
                        // The background is loaded the same way as the thumbnail. Any exception is
                        // ignored and leaves the previous background.
                        if (position <= 15) {
                            backgroundImage.setImageResource(items.get(position).imageId);
                        } else {

                            RequestCreator foto = Picasso.with(backgroundImage.getContext()).load("https://images.example/drawable/" + items.get(position).url);
                            foto.placeholder(R.drawable.degrade_brown);
                            foto.error(R.drawable.degrade_brown);
                            foto.into(backgroundImage);
                        }
                    }catch (Exception ex) {

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per option.
            return items.size();
        }
    }

    /**
     * Reads the chapter from the "bible" table, adds one tappable row per verse and fills the card
     * with the opening verse or a list of verses. It then scrolls to the opening verse. It must
     * run after the views and bookNames are set up in onCreate.
     */
    public void loadVerses(String book2, String chapter2, String verse, String versiculos) {

        // The second call's result is discarded; bookNames was already filled in onCreate.
        dbHelper = new DatabaseHelper(this); BibleUtils.getBookNames(version,this);
        try {
            dbHelper.prepareDatabase();

        } catch (IOException ioe) {
            // A database that cannot be prepared ends the activity with an Error rather than an
            // exception.
            throw new Error("Unable to create database");
        }
        try {
            dbHelper.openDatabase();

        } catch (SQLException sqle) {
            throw sqle;
        }
        try {
            // Any failure from here on is caught at the end, leaving the rows added so far and the
            // card unchanged.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Columns 0 to 3 are book, chapter, verse number and text. No ordering is given, so
            // rows come in the database's own order.
            Cursor cursor = db.query("bible", new String[] { "livro", "capitulo","versiculo","texto"},"livro = ? and capitulo = ?", new String[] { book2, chapter2 }, null,
                    null, null);


            // All three arrays are sized to the row count, so index i stands for cursor row i
            // throughout.
            verseCount = cursor.getCount();

            verseViews = new TextView[cursor.getCount()];//armazenar textviews r
            verseTexts = new String[cursor.getCount()];//armazenar texto plain dos versiculos
            selectedFlags = new int[cursor.getCount()];


            // Each row's shown text is a bold verse number followed by the verse body.
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                verseViews[i] = new TextView(this);
                // Italic tags, the "{~}" marker and anything between <n> and </n> are removed, and
                // one character is replaced, before the HTML is parsed.
                verseViews[i].setText(
                        Html.fromHtml(
                                "<b>" + cursor.getString(2) + ".</b> " +
                                        cursor.getString(3)
                                                .replace("<i>", "")
                                                .replace("</i>", "")
                                                .replace("\uFFFD", "à")
                                                .replace("{~}", "")
                                                .replaceAll("(?<=<n>).*?(?=</n>)", "")
                        )
                );
                // Plain copy of the same cleaned text, used later to build the card body.
                verseTexts[i] = cursor.getString(3).replace("\uFFFD", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "").replace("<i>", "").replace("</i>", "");
                verseViews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                // TEXT_DIRECTION_ANY_RTL needs API 18 or later; older devices keep the default
                // direction.
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                }

                verseViews[i].setTextSize(14);
                // Only theme value 1 gets white verse text.
                if(mode == 1) {
                    verseViews[i].setTextColor(Color.WHITE);
                } else {
                    verseViews[i].setTextColor(Color.BLACK);
                }
                boolean teste = verseViews[i].isFocusable();
                // All rows share one listener, which limits the selection and rebuilds the card.
                verseViews[i].setOnClickListener(verseClickListener);

                // Extra bottom padding on the last row lets it scroll fully into view, and extra
                // top padding on the first row clears the top of the screen.
                if (i == cursor.getCount() - 1) //guarantees the text is seen when scrolling down
                    verseViews[i].setPadding(3, 0, 5, 250);

                else if (i == 0) //for the top section
                    verseViews[i].setPadding(3, 80, 5, 5);

                else
                    verseViews[i].setPadding(3, 0, 5, 5);

                // The id equals the index, which CreateText and the click listener rely on to find
                // a row's flag.
                verseViews[i].setId(i);

                verseContainer.addView(verseViews[i]);
            }

            // The book field takes the code stored in the first row.
            cursor.moveToPosition(0);
            book = cursor.getString(0);


            // The cursor and helper are closed before the card is filled from the arrays.
            cursor.close(); dbHelper.close();

            // Zero-based index of the opening verse; verse "01" gives 0. A number beyond the
            // chapter makes the array reads below throw.
            Integer idposicaoatual = Integer.parseInt(verse) - 1;

            // Display name of the book, used in the reference.
            String book = bookNames[BibleUtils.getBookIndex(book2)];

            // Single verse: the card shows that verse and a reference such as "Book 3:16".
            if (versiculos.contentEquals("0")) {
                bodyText.setText(Html.fromHtml(verseTexts[idposicaoatual]));
                titleText.setText(String.format("%s %s:%s", book, chapter2, verse));
            } else {
                // The list is split on ";". Its count is capped at 8, and the loop starts at index
                // 1, so the first piece is never read as a verse and at most seven are marked.
                String[] retira = versiculos.split(";");
                int verseCount = retira.length;
                if(verseCount > 8) {
                    verseCount = 8;
                }
                String versao = book+" "+ chapter2 +":";String texto = "";Boolean control = true;Boolean control2 = false; int i; int posverseanterior = 0;
                // Entries must be ascending verse numbers for adjacent ones to merge into ranges.
                // Example: "x;3;4;5" gives "Book ch:3-5".
                for(i=1;i < verseCount;i ++) {
                    int idposicaoatual2 = Integer.valueOf(retira[i])-1;
                    verseViews[idposicaoatual2].setBackgroundColor(Color.LTGRAY);
                    selectedFlags[idposicaoatual2] = 1;


                    texto += " "+verseTexts[idposicaoatual2];
                    if(control == true) {
                        versao += String.valueOf(idposicaoatual2+1);
                        control = false;
                        posverseanterior = idposicaoatual2;
                    }  else {
                        // Adjacent to the previous listed verse: same range merging as in
                        // CreateText.
                        if(idposicaoatual2==posverseanterior + 1) {
                            control2 = true;

                            String strPesquisa = "-";
                            String[] arrel = versao.split(strPesquisa);
                            String   aobel = arrel[arrel.length-1];
                            // versant is the previous verse's number. The trailing piece after "-"
                            // is compared with it to decide whether to extend the current range.
                            String versant = String.valueOf(posverseanterior+1);
                            if(aobel.contentEquals(versant)) {
                                String novo = versao.substring(0,versao.length() - (versant.length()));
                                versao = novo+String.valueOf(idposicaoatual2 +1);
                            } else {
                                versao += "-"+String.valueOf(idposicaoatual2+1);
                            }



                        } else {
                            if (control2) {
                                versao += ","+String.valueOf(idposicaoatual2+1);

                            } else {
                                versao += ","+String.valueOf(idposicaoatual2+1);

                                control2 = false;
                            }
                        }
                        // Records this verse as the previous one for the next entry.
                        posverseanterior = idposicaoatual2;


                    }

                }
                bodyText.setText(Html.fromHtml(texto));
                titleText.setText(versao);
            }



            // The opening verse is marked selected in both cases, so the next tap's rebuild in
            // CreateText includes it.
            verseViews[idposicaoatual].setBackgroundColor(Color.LTGRAY);
            selectedFlags[idposicaoatual] = 1;

            // Arms the one-time scroll, which runs once the rows have been laid out and their
            // positions are known.
            scrollPending = 1;
            verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The scroll offset is the opening verse's screen top minus the scroll
                            // view's screen top, which brings that verse to the top.
                            if (scrollPending == 1) {
                                int[] location = new int[2];
                                int[] location2 = new int[2];

                                verseViews[idposicaoatual].getLocationOnScreen(location);
                                scrollView.getLocationOnScreen(location2);

                                scrollView.scrollTo(0, location[1] - location2[1]);

                            }


                            // The listener stays registered but does nothing after its first pass.
                            scrollPending = 0;

                        }
                    });
        } catch(Exception ex) {

        }



    }



    /**
     * Limits the selection made by tapping to seven verses. Below seven selected, a tap toggles
     * through CreateText. At seven, a tap on a selected verse still deselects it, while a tap on
     * an unselected one shows the limit message and leaves it unselected.
     */
    private View.OnClickListener verseClickListener 		=  new View.OnClickListener() {

        public void onClick(View view) {
            try {

                // tttt counts the currently selected verses.
                int tttt = 0;
                for (int i1 = 0; i1 < verseCount; i1++) {
                    if (selectedFlags[i1] == 1) {
                        tttt++;
                    }
                }


                // The count is taken before the tap, so it is at most seven after a tap.
                if(tttt<7)  {
                    CreateText(view);
                } else {
                    // The view id is the verse index, so it indexes selectedFlags directly.
                    if (selectedFlags[view.getId()] == 0) {
                        Snackbar.make(coordinatorLayout, getString(R.string.shareimagemax), Snackbar.LENGTH_LONG).show();
                        selectedFlags[view.getId()] = 0;
                        ((TextView)view).setBackgroundDrawable(null);
                    } else {
                        CreateText(view);
                    }
                }
                int teste = 0;
                for (int i1 = 0; i1 < verseCount; i1++) {
                    if(selectedFlags[i1] == 1) {
                        teste ++;
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    protected void copyToClipboard() {

        // The copied text is the card body, the reference and the app name, one per line.
        String copyText = bodyText.getText() + "\n" + titleText.getText()
                + "\n" + getString(R.string.app_name);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older android.text ClipboardManager, which sets plain text without a clip
        // label.
        clipboard.setText(copyText);
        Snackbar.make(coordinatorLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
    }

}
