/*
 * Drives the sermon-notes and sign-in flows end to end against a local database loaded from JSON.
 * The sermon test goes from the menu grid to the sermon list, into one sermon's day pages, and on
 * into the video player, checking the on-screen text and the intent handed between screens at each
 * step. The sign-in tests start the login activity for a result and return the result to the menu
 * by hand. They then check the profile written under users/<uid> or the cancel message. Helpers
 * from HubTest, StartTest, AppRun and PushTest supply navigation, polling and database reads.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.ui.sermon.SermonDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class SermonTest {

    /**
     * Two sermons, with s2 placed before s1 in the JSON. s1 has two days, and its first day holds
     * one row each of reflect, verse and play, while s2 has a single read row. The play row's
     * timea of 0:01:00 is the start position checked later, and dia02's r2 has no tipo at all.
     */
    static final String SERMONS = "{\"sermon\": {"
            + "\"s2\": {\"title\": \"Hope\", \"pastor\": \"Pastor Lee\", \"datan\": -1765000000, \"datap\": 1765000000, \"dias\": 1,"
            + "  \"dia01\": {\"r1\": {\"tipo\": \"read\", \"text1\": \"Read Romans 5\"}}},"
            + "\"s1\": {\"title\": \"Faith\", \"pastor\": \"Pastor Lee\", \"datan\": -1766000000, \"datap\": 1766000000, \"dias\": 2,"
            + "  \"dia01\": {\"r1\": {\"tipo\": \"reflect\", \"text1\": \"Think it over\"},"
            + "             \"r2\": {\"tipo\": \"verse\", \"liv\": \"43N\", \"cap\": \"3\", \"ver\": \"16-17\"},"
            + "             \"r3\": {\"tipo\": \"play\", \"text1\": \"Watch the message\", \"link\": \"https://video.example/faith.mp4\", \"timea\": \"0:01:00\", \"timeb\": \"0:02:00\"}},"
            + "  \"dia02\": {\"r1\": {\"tipo\": \"pray\", \"text1\": \"Pray for your city\"}, \"r2\": {\"text1\": \"Rest\"}}}}}";

    @Test
    public void sermonNotesListDaysRowsVersesAndPlayTheClip() throws Exception {
        // Loads the sermon tree into the database before the menu opens, so the list reads it on
        // first display.
        FirebaseDatabase.getInstance().loadJson(SERMONS);
        Activity menu = HubTest.menu();
        // Grid item 1 of the menu opens the sermon list.
        Activity list = AppRun.start(HubTest.tap(menu, R.id.grid, 1));
        assertTrue(AppRun.visibleText(list), StartTest.shows(list, "Faith\n17 Dec 2025\nHope\n"));
        String text = AppRun.visibleText(list);
        // Faith must be listed above Hope even though s2 (Hope) comes first in the JSON, so the
        // list order is not the key order of the source data.
        assertTrue(text, text.indexOf("Faith") < text.indexOf("Hope"));
        AppRun.click(list, "Faith");
        // A controller is kept for the day-page activity rather than using AppRun.start, so it can
        // be paused, stopped and destroyed later in this test.
        ActivityController<SermonDetailActivity> detailRun = Robolectric.buildActivity(SermonDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Activity detail = detailRun.get();
        assertTrue(AppRun.visibleText(detail), StartTest.shows(detail, "Day 01\nDay 02\n"));
        assertTrue(AppRun.visibleText(detail), StartTest.shows(detail, "Reflect\nThink it over\n"));
        // The verse row holds only liv, cap and ver. It is expected to expand into the full text
        // of verses 16 and 17 under a "John 3:" heading, each verse numbered.
        assertTrue(AppRun.visibleText(detail), StartTest.shows(detail,
                "John 3:\n16.For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.\n17.For God"));
        AppRun.click(detail, "Watch the message");
        Intent play = shadowOf(detail).getNextStartedActivity();
        // The play row hands its link to the player under this extra key.
        assertEquals("https://video.example/faith.mp4", play.getStringExtra("com.example.app.MESSAGE"));

        // Registers the clip URL with the shadow media player, with a 300000 ms duration, so the
        // player can prepare that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://video.example/faith.mp4"), new ShadowMediaPlayer.MediaInfo(300000, 0));
        Activity player = AppRun.start(play);
        StandardGSYVideoPlayer view = player.findViewById(R.id.detail_player);
        assertEquals("https://video.example/faith.mp4", view.getPlayUrl());
        // Playback starts asynchronously, so the test polls until the media player reports it is
        // playing.
        AppRun.waitFor(() -> view.getMediaPlayer().isPlaying());
        // The timea of 0:01:00 works out to 60000 ms, and a 1000 ms tolerance covers the time the
        // clip has already played before this check.
        assertEquals(60000, view.getMediaPlayer().getCurrentPosition(), 1000);
        view.setFullScreen(true);
        player.onBackPressed();
        assertFalse(view.isFullScreen());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // A change after the day pages are gone reaches none of them.
        detailRun.pause().stop().destroy();
        FirebaseDatabase.getInstance().loadJson(SERMONS);
        // Drains the callbacks the reload posts while the test is still running.
        AppRun.idle();
    }

    @Test
    public void signInSavesTheProfileAndOpensIt() throws Exception {
        // Starts signed out so that tapping the login image begins the sign-in flow.
        FirebaseAuth.getInstance().signOut();
        Activity menu = HubTest.menu();
        menu.findViewById(R.id.loginimage).performClick();
        Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        Activity kickoff = AppRun.start(signIn);
        // The sign-in form is the first child of the content view. Its children are the name
        // field, then the email field, then the submit button, in that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) kickoff.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Ann Lee");
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        form.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(kickoff).getResultCode());
        // The result is delivered to the menu by hand, as the menu would receive it from the
        // sign-in screen.
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_OK, shadowOf(kickoff).getResultIntent());
        AppRun.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> profile = (Map<String, Object>) PushTest.read("users/" + uid);
        assertEquals("Ann Lee", profile.get("username"));
        assertEquals("ann@example.com", profile.get("email"));
        assertEquals("android", profile.get("os"));
        assertEquals("niv", profile.get("version"));
        // The token saved on the profile is also the key of its entry under notificationTokens, so
        // the test reads it back from the profile before looking that entry up.
        String token = (String) profile.get("tokenid");
        assertEquals("true", PushTest.read("users/" + uid + "/notificationTokens/" + token));
        assertEquals("true", PushTest.read("users/" + uid + "/versions/niv"));
        // After a successful sign-in the menu starts the profile screen, which must show the saved
        // name and email.
        Activity shown = AppRun.start(shadowOf(menu).getNextStartedActivity());
        assertTrue(AppRun.visibleText(shown), AppRun.visibleText(shown).contains("Ann Lee\nann@example.com\n"));
    }

    @Test
    public void cancelledSignInSaysSo() throws Exception {
        Activity menu = HubTest.menu();
        menu.findViewById(R.id.loginimage).performClick();
        Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data intent, so null is passed.
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(StartTest.shows(menu, "Sign-in cancelled"));
    }
}
