/*
 * Checks the push-message service: a new token must subscribe the right topics and be saved under
 * the signed-in user, and an incoming message must post a notification that opens its own passage.
 * deliver sends an intent straight into MyFirebaseMessagingService as a started service. topics is
 * the subscription set read from FirebaseMessaging, and read fetches one database value through a
 * listener. The topic set is static and shared, so it is cleared before each test.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.Set;

import br.com.prilafen.tdjakes.bible.android.firebase.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Taken once for the class and kept across tests, so each test would see the others'
     * subscriptions unless the set were cleared.
     */
    static Set<String> topics = FirebaseMessaging.getInstance().topics;

    @Before
    public void clearTopics() {
        topics.clear();
    }

    static void deliver(Intent intent) {
        // Points the intent at the messaging service while keeping its action and extras, then
        // runs create and one start command with start id 1.
        intent.setClass(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener store the value; it stays null if no
        // data change has been reported when it is read.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRun.idle();
        return value[0];
    }

    @Test
    public void newTokenSubscribesTopicsAndIsStoredForTheUser() {
        // Signs in user u1, whose id names the database paths that the token is read from below.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("u1", "Ann", "ann@example.com"));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok123"));
        // English settings give the EN topics plus verseday and global, and no Portuguese topic.
        assertTrue(topics.toString(), topics.containsAll(Set.of("ENdomingo", "ENdata", "ENplano", "ENnews", "verseday", "global")));
        assertFalse(topics.contains("PTdomingo"));
        assertEquals("tok123", read("users/u1/tokenid"));
        // The token itself is a key under notificationTokens, with the string true as its value.
        assertEquals("true", read("users/u1/notificationTokens/tok123"));
    }

    @Test
    @Config(qualifiers = "pt")
    public void topicsFollowTheLanguageAndTheSwitches() {
        // The Java default locale is set as well as the resource qualifier, and finally resets it
        // to US so later tests are not left in Portuguese.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            // With both switches off, the test expects no domingo topic in either language and no
            // verseday, while the other PT topics and global stay.
            StartTest.options().edit().putInt("pushdomingoF", 0).putInt("pushdayF", 0).commit();
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok"));
            assertTrue(topics.toString(), topics.containsAll(Set.of("PTdata", "PTplano", "PTnews", "global")));
            assertFalse(topics.toString(), topics.contains("PTdomingo") || topics.contains("ENdomingo") || topics.contains("verseday"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void messageNotifiesAndOpensItsOwnPassage() throws Exception {
        // The first message has a title and a passage but no body; only the second, which has a
        // body, is checked below.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Light")
                .putExtra("livrow", "01O").putExtra("capw", "1").putExtra("verw", "3"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Verse of the day")
                .putExtra("gcm.notification.body", "For God so loved the world")
                .putExtra("livrow", "43N").putExtra("capw", "3").putExtra("verw", "16"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the first notification in the manager to be the verse-of-the-day one on
        // the verseday channel.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("verseday", notification.getChannelId());
        assertEquals("Verse of the day", shadowOf(notification).getContentTitle().toString());
        assertEquals("For God so loved the world", shadowOf(notification).getContentText().toString());
        // The saved content intent is started as an activity and must open John 3 at verse 16,
        // from the livrow, capw and verw extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity main = AppRun.start(open);
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "John\n3\n"));
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "16. For God so loved the world"));
    }
}
