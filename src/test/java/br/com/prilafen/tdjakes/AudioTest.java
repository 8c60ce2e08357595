/*
 * Checks the chapter audio flow under Robolectric: downloading a chapter's file from the stubbed
 * hosts and starting playback, the prompt shown without a network, and the dialog other books
 * raise. It also checks that back keeps the chapter, and that the playback service waits for its
 * player to prepare before playing.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.AudioPlaybackService;
import br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import br.com.prilafen.tdjakes.stubs.RemoteHosts;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void genesisAudioIsDownloadedFromTheHostAndPlayed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = tmp.newFolder();
        // The file sits under the served folder at the same host-and-path string the request
        // assertion below looks for.
        File mp3 = new File(folder, "audio.bible-app.example/audio/niv/16/01O_1.mp3");
        mp3.getParentFile().mkdirs();
        // 4096 zero bytes give a size that the final assertion uses to show the whole body was
        // saved.
        Files.write(mp3.toPath(), new byte[4096]);
        RemoteHosts hosts = new RemoteHosts(folder);
        RemoteHosts.route(hosts);
        Activity main = VerseActionsTest.genesis();
        VerseActionsTest.select(main, VerseActionsTest.V1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        Intent[] started = new Intent[1];
        // Services started with other actions are taken off the queue and skipped; only a start
        // with action_play is kept.
        assertTrue(AppRun.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && "action_play".equals(next.getAction())) started[0] = next;
            return started[0] != null;
        }));
        hosts.stop();
        assertTrue(hosts.requests.contains("GET audio.bible-app.example/audio/niv/16/01O_1.mp3"));
        // audio_url holds a path relative to the external files folder, as the length check shows
        // by resolving it there.
        String path = "/" + main.getPackageName() + "/niv/mp3/01O_1.mp3";
        assertEquals(path, started[0].getStringExtra("audio_url"));
        assertEquals("action_play", started[0].getAction());
        assertEquals(4096, new File(main.getExternalFilesDir(null), path).length());
    }

    @Test
    public void withoutANetworkTheAudioAsksForAConnection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = VerseActionsTest.genesis();
        // A null active network makes ConnectivityManager report no connection, so the audio
        // action must ask instead of downloading.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VerseActionsTest.select(main, VerseActionsTest.V1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        AppRun.idle();
        // After one idle, the message view of the latest dialog shown carries the prompt.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("An internet connection is needed to download the chapter audio.", message.getText().toString());
    }

    @Test
    public void otherBooksAskForNivLiveAndBackKeepsTheChapter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the reader on book 02O, chapter 20; commit writes synchronously, so the values are
        // stored before the activity reads them.
        StartTest.options().edit().putString("livro", "02O").putInt("cap", 20).commit();
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "3. Thou shalt have no other gods before me."));
        // The fab moves to the next chapter, which is why its first verse is expected here and why
        // back later leaves chapter 21.
        main.findViewById(R.id.fabava).performClick();
        String verse = "1. Now these are the judgments which thou shalt set before them.";
        assertTrue(StartTest.shows(main, verse));
        VerseActionsTest.select(main, verse);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        Dialog gate = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, and it leads to NivLiveBuyFragment.
        gate.findViewById(android.R.id.button1).performClick();
        AppRun.idle();
        PickerTest.fragment(main, NivLiveBuyFragment.class);
        // Reaching the purchase screen alone leaves compra_niv false.
        assertFalse(StartTest.options().getBoolean("compra_niv", false));
        StartTest.press(main, KeyEvent.KEYCODE_BACK);
        AppRun.idle();
        // After back, the reader shows chapter 21 again and the stored cap matches, so the chapter
        // move survived the visit.
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Exodus\n21\n"));
        assertEquals(21, StartTest.options().getInt("cap", 0));
    }

    @Test
    public void playStartsOnceThePlayerIsPrepared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), "/" + context.getPackageName() + "/niv/mp3/01O_1.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
        // ShadowMediaPlayer needs media info for the data source: 60000 is the duration in ms and
        // 500 the preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(60000, 500));
        Intent play = new Intent(context, AudioPlaybackService.class).setAction("action_play")
                .putExtra("audio_url", "/" + context.getPackageName() + "/niv/mp3/01O_1.mp3").putExtra("speed", 1f);
        ServiceController<AudioPlaybackService> service = Robolectric.buildService(AudioPlaybackService.class, play).create().startCommand(0, 1);
        // Just after the start command the player is still preparing. At 20 ms per idle, about 25
        // rounds of waitFor pass the 500 ms delay.
        assertFalse(service.get().isPlaying());
        AppRun.waitFor(() -> service.get().isPlaying());
        assertTrue(service.get().isPlaying());
        // The player is a private field of the service, so it is read by reflection to check its
        // state after destroy.
        java.lang.reflect.Field field = AudioPlaybackService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        android.media.MediaPlayer player = (android.media.MediaPlayer) field.get(service.get());
        service.destroy();
        // END is the state of a released player, so destroying the service released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
