/*
 * Offers one purchasable item through the Amazon In-App Purchasing service, along with an audio
 * sample and a free unlock controlled by remote config. onCreate creates a main-thread Handler and
 * registers a PurchasingResponseHandler wrapping a PurchaseCallback; onResume activates that
 * callback and requests user data and purchase updates, onPause deactivates it, and onStart
 * requests product data for every Product SKU. The buy card and button send purchase requests
 * whose results reach the registered handler. unlockAndGoHome, reached through unlockIfReady or
 * the restore button, stores "compra_niv" as true and shows HomeFragment; when "compra_niv" is
 * already true at view creation, the download screen opens in a fresh task instead.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.purchasing;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.trace.log.TraceLog;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy.NivLiveListDownload;
import br.com.prilafen.tdjakes.bible.bibleoffline.video.FullscreenVideoActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashSet;
import java.util.Set;

public class BuyFragment extends Fragment  {
    private Context context;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private BackupManager backupManager;

    Button buyNowButton;
    private PurchaseCallback purchaseObserver;

    CardView cardBuy;
    CardView cardBuyVideo;
    Button testAudioButton;
    Boolean freeAvailable;

    /**
     * Starts a purchase of the LEVEL2 SKU; the returned RequestId only identifies the request, and
     * its result arrives later at the registered response handler.
     */
    private OnClickListener cardClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {

            final RequestId requestId = PurchasingService.purchase(Product.LEVEL2.getSku());
            final String logLine = "onBuyAccessToLevel2Click: requestId (" + requestId + ")";

        }
    };

    private OnClickListener buyClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {

            final RequestId requestId = PurchasingService.purchase(Product.LEVEL2.getSku());
            final String logLine = "onBuyAccessToLevel2Click: requestId (" + requestId + ")";

        }
    };

    private MediaPlayer mediaPlayer;

    private OnClickListener audioClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // With no player yet, the tap always starts the sample.
            if (mediaPlayer != null) {
                // The label reads Stop from the tap that starts preparing the stream; reset ends
                // the playback or the preparing.
                if (mediaPlayer.isPlaying() || getString(R.string.audio_stop).contentEquals(testAudioButton.getText())) {

                    mediaPlayer.reset();
                    testAudioButton.setText(getString(R.string.nivbuytest));

                } else {
                    try {
                        playAudio("http://static.audio-host.example/audio/niv/16/43N_3.mp3");
                        testAudioButton.setText(getString(R.string.audio_stop));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    playAudio("http://static.audio-host.example/audio/niv/16/43N_3.mp3");
                    testAudioButton.setText(getString(R.string.audio_stop));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private OnClickListener restoreClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                // freeAvailable is read from remote config in onCreateView; when it is false the
                // tap does nothing, and a null value throws and is swallowed.
                if (freeAvailable) {
                    unlockAndGoHome();
                }
            } catch (Exception e) {
            }
        }
    };

    private void registerPurchaseListener() {

        // purchaseObserver is created here, and onPause and onResume call it, so this registration
        // must happen in onCreate before either runs.
        purchaseObserver = new PurchaseCallback(this);

        final PurchasingResponseHandler responseHandler = new PurchasingResponseHandler(
                purchaseObserver);

        PurchasingService.registerListener(this.getContext(), responseHandler);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Say that we have a menu specified below
        setHasOptionsMenu(true);
        // Create the handler before registering the purchase listener.
        createHandler();
        registerPurchaseListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.nivlivebuy, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem itemRestore = menu.findItem(R.id.restore_menu);
        View restoreLayout = MenuItemCompat.getActionView(itemRestore);
        // The restore button lives in the menu item's action view, so its listener is attached
        // only after the menu is inflated.
        Button restoreButton = (Button) restoreLayout.findViewById(R.id.restore_mode_niv);
        restoreButton.setOnClickListener(restoreClickListener);

    }

    ImageView fullImage;

    /* Inflate the layout for the Fragment and set click handlers
       */
    View rootView;
    private ViewGroup container;
    Boolean buyOwned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;

        context = getActivity();

        rootView = inflater.inflate(R.layout.nivlivebuy,
                container, false);
        // context is replaced with the application context, and preferences come from the same
        // private "Options" file the other screens use.
        context = getActivity().getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();
        String version;
        version = prefs.getString("versaob", getString(R.string.versaob));

        buyOwned = prefs.getBoolean("compra_niv", false);


        // Appends this class name to the counted "tfragment_N" list, raising "tfragment_size" by
        // one on each view creation.
        int tsize = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tsize, BuyFragment.class.getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tsize + 1);
        prefsEditor.commit();

        cardBuy = (CardView) rootView.findViewById(R.id.card_view_niv_buy);

        cardBuyVideo = (CardView) rootView.findViewById(R.id.card_view_niv_buy_video);


        cardBuy.setOnClickListener(cardClickListener);

        buyNowButton = (Button) rootView.findViewById(R.id.buynow);
        buyNowButton.setOnClickListener(buyClickListener);


        testAudioButton = (Button) rootView.findViewById(R.id.testaudio);
        testAudioButton.setOnClickListener(audioClickListener);


        // An owner is sent straight to the download screen, which replaces the current task,
        // although this view is still built and returned.
        if (buyOwned) {
            Intent intent = new Intent(getActivity(), NivLiveListDownload.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        fullImage = rootView.findViewById(R.id.image_full);
        fullImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FullscreenVideoActivity.class);
                startActivity(intent);
            }
        });

        TraceLog.logTrace("Entrei NIV Live Buy Amazon");

        FirebaseRemoteConfig mfirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        cardBuyVideo.setVisibility(View.GONE);

        freeAvailable = false;

        // getBoolean reads the currently active remote config value; no fetch is started here.
        freeAvailable = mfirebaseRemoteConfig.getBoolean("niv_free");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        purchaseObserver.deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reactivated on each resume before the requests below, so their responses are handled
        // while the screen is visible.
        purchaseObserver.activate();

        PurchasingService.getUserData();

        // Loads your current purchases from the Amazon servers.
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        final String logLine = "onStart: call getProductData for skus: " + Product.values();

        final Set<String> skus = new HashSet<>();

        // Collects every Product SKU into one set for a single product data request.
        for (final Product product : Product.values()) {
            skus.add(product.getSku());
        }

        PurchasingService.getProductData(skus);

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    private Handler handler;

    private void unlockAndGoHome(){
        // Posting runs the unlock on the thread of the handler created in onCreate, whichever
        // thread the caller is on.
        handler.post(new Runnable() {
            @Override
            public void run() {

                    // Saving "compra_niv" makes later view creations send the user to the download
                    // screen.
                    prefsEditor.putBoolean("compra_niv", true);
                    prefsEditor.commit();
                backupManager.dataChanged();
                FragmentTransaction tt = getActivity().getSupportFragmentManager().beginTransaction();
                    tt.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
                    // Uses the container saved in onCreateView, so a view must have been created
                    // before an unlock runs.
                    tt.add(container.getId(), new HomeFragment());
                    // Add to the back stack, then commit the transaction
                    tt.addToBackStack((String) null);
                    tt.commit();

            }
        });
    }

    /**
     * The old player is released first and a new one is built for each call; setDataSource throws
     * for a bad source before preparation starts.
     */
    private void playAudio( final String streamedSource ) throws Exception
    {
        // Stop the current playback (if any)
        releasePlayer();

        mediaPlayer = new MediaPlayer(); // initialize it here
        mediaPlayer.setDataSource( streamedSource );
        // The stream is prepared off the main thread and starts once it is ready. A bad source
        // throws to the click handler, which then leaves the button text unchanged.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    private void createHandler() {
        // The handler binds to the looper of the thread that calls this, here the one running
        // onCreate.
        handler = new Handler();
    }

    /**
     * Unlocks only when both flags are true; true with false, or any other mix, does nothing.
     */
    public void unlockIfReady(final boolean b, final boolean ready){
        if (b && ready){
            unlockAndGoHome();
        }
    }

    public void showToast(final String message) {

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

    }

    private void releasePlayer() {
        // The released player is still referenced, and the next playAudio call replaces it.
        if (mediaPlayer != null ) {
            try {
                mediaPlayer.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
