/*
 * Runs the paid-content paths: a Google Play purchase and restore, the Amazon screen with its
 * remote-config free unlock, and the audio sample with its video link. paywall opens the main
 * activity on a chosen screen through the classw extra. billing then starts whichever billing
 * activity that screen asked for, waits for it to finish and passes its result back to the main
 * activity by hand. The compra_niv preference is the shared flag every test checks, and the
 * restore test follows an unlock into the chapter download list and its download manager requests.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.PurchasePassportActivity;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.RestorePurchaseActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy.NivLiveListDownload;
import br.com.prilafen.tdjakes.bible.bibleoffline.purchasing.BuyFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.video.FullscreenVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * classw picks which screen the main activity opens; nivlivebuy and nivlivebuyamazon are the
     * two paywalls used here.
     */
    static Activity paywall(String classw) throws Exception {
        Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivity.class).putExtra("classw", classw));
        AppRun.idle();
        return main;
    }

    /** Runs the billing activity the paywall started and hands its result back. */
    static Activity billing(Activity main, String expected) throws Exception {
        // Takes the next activity the main screen started for a result and checks its class before
        // running it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(expected, request.intent.getComponent().getClassName());
        Activity billing = AppRun.start(request.intent);
        AppRun.waitFor(billing::isFinishing);
        // Robolectric does not pass results between separately started activities, so the finished
        // billing activity's code and data are handed to the main activity here; the checks that
        // follow depend on this step.
        shadowOf(main).receiveResult(request.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppRun.idle();
        return billing;
    }

    @Test
    public void googlePlayPurchaseEndsUnpaid() throws Exception {
        Activity main = paywall("nivlivebuy");
        PickerTest.fragment(main, NivLiveBuyFragment.class);
        main.findViewById(R.id.buynow).performClick();
        Activity billing = billing(main, PurchasePassportActivity.class.getName());
        // The purchase must end cancelled and leave compra_niv off.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertFalse(StartTest.options().getBoolean("compra_niv", false));
    }

    @Test
    public void restoreUnlocksOnlyAnOwnedItemWhoseChaptersDownloadWhereThePlayerReadsThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = paywall("nivlivebuy");
        main.findViewById(R.id.restore_mode_niv).performClick();
        // With nothing owned, the restore must leave compra_niv off.
        billing(main, RestorePurchaseActivity.class.getName());
        assertFalse(StartTest.options().getBoolean("compra_niv", false));

        // Marks the item as owned, so the second restore must set compra_niv and start the
        // download list.
        IabHelper.ownForTest("br.com.prilafen.nivlive.item.nivlive");
        main.findViewById(R.id.restore_mode_niv).performClick();
        billing(main, RestorePurchaseActivity.class.getName());
        assertTrue(StartTest.options().getBoolean("compra_niv", false));
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(NivLiveListDownload.class.getName(), list.getComponent().getClassName());
        Activity downloads = AppRun.start(list);
        AppRun.click(downloads, "Joshua");
        DownloadManager manager = (DownloadManager) downloads.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping Joshua queues one request per chapter, 24 in all, and the first request's
        // destination is chapter 1 under the app's package folder.
        assertEquals(24, shadowOf(manager).getRequestCount());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest first = shadowOf(shadowOf(manager).getRequest(0));
        assertTrue(first.getDestination().getPath(), first.getDestination().getPath().endsWith("/" + main.getPackageName() + "/niv/mp3/06O_1.mp3"));

        // A tap on another book while Joshua downloads leaves the progress on Joshua's row.
        AppRun.click(downloads, "Exodus");
        // Still 24: no Exodus requests are queued while Joshua's are pending.
        assertEquals(24, shadowOf(manager).getRequestCount());
        // Index 23 is Joshua's last request; a completion broadcast while it still runs must keep
        // the progress on Joshua's row.
        shadowOf(shadowOf(manager).getRequest(23)).setStatus(DownloadManager.STATUS_RUNNING);
        downloads.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppRun.idle();
        assertEquals(android.view.View.VISIBLE, progress(downloads, "Joshua"));
        assertEquals(android.view.View.INVISIBLE, progress(downloads, "Exodus"));
        // The last chapter fails: Joshua can be tapped again and other books download.
        shadowOf(shadowOf(manager).getRequest(23)).setStatus(DownloadManager.STATUS_FAILED);
        downloads.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppRun.idle();
        assertEquals(android.view.View.INVISIBLE, progress(downloads, "Joshua"));
        AppRun.click(downloads, "Exodus");
        // Exodus now queues its 40 requests after Joshua's 24, for 64 in all.
        assertEquals(24 + 40, shadowOf(manager).getRequestCount());
    }

    /**
     * Reads the visibility of the progress bar in the row that holds the book name; the bar must
     * share a parent view with that text.
     */
    static int progress(Activity downloads, String book) {
        return ((android.view.View) AppRun.find(downloads, book).getParent()).findViewById(R.id.progressBar_name).getVisibility();
    }

    @Test
    public void amazonPurchaseStaysUnpaidAndFreeUnlockFollowsRemoteConfig() throws Exception {
        Activity main = paywall("nivlivebuyamazon");
        PickerTest.fragment(main, BuyFragment.class);
        // Neither the Amazon buy button nor the restore button may unlock before niv_free is set.
        main.findViewById(R.id.buynow).performClick();
        main.findViewById(R.id.restore_mode_niv).performClick();
        AppRun.idle();
        assertFalse(StartTest.options().getBoolean("compra_niv", false));

        // Sets the remote default niv_free to true, so a fresh paywall's restore button unlocks
        // for free; the last line sets it back to false for the tests that follow.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("niv_free", true));
        Activity again = paywall("nivlivebuyamazon");
        again.findViewById(R.id.restore_mode_niv).performClick();
        AppRun.idle();
        assertTrue(StartTest.options().getBoolean("compra_niv", false));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("niv_free", false));
    }

    @Test
    public void samplePlaysAndStopsAndTheImageOpensTheVideo() throws Exception {
        // Registers the sample stream with Robolectric's media player as 30000 ms long with a 2000
        // ms preparing delay, which the timing check below relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.audio-host.example/audio/niv/16/43N_3.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 2000));
        Activity main = paywall("nivlivebuyamazon");
        android.widget.Button sample = main.findViewById(R.id.testaudio);
        long before = android.os.SystemClock.uptimeMillis();
        sample.performClick();
        // The two seconds of preparing the stream do not hold the main thread.
        assertTrue(android.os.SystemClock.uptimeMillis() - before < 2000);
        // The label switches between Stop and Listen to a sample with each tap.
        assertEquals("Stop", sample.getText().toString());
        sample.performClick();
        assertEquals("Listen to a sample", sample.getText().toString());
        sample.performClick();
        // Three seconds pass, beyond the two-second preparing delay, so stopping is checked both
        // before and after preparing ends.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        sample.performClick();
        assertEquals("Listen to a sample", sample.getText().toString());
        // The full image must open the fullscreen video activity.
        main.findViewById(R.id.image_full).performClick();
        assertEquals(FullscreenVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
