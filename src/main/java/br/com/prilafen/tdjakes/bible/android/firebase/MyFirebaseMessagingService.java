/*
 * Handles Firebase Cloud Messaging callbacks. A new token goes first to subscribeTopics, which
 * reads the "Options" preferences, picks a language and updates topic subscriptions. It also
 * stores the token for the signed-in user, and only then does the token reach AppEventsLogger. An
 * incoming message goes to sendNotification, which resolves the title and body, copies selected
 * data fields into an intent for YourAppMainActivity and posts a single notification. The fields
 * are rewritten on every token refresh.
 */
package br.com.prilafen.tdjakes.bible.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private DatabaseReference dbRef;
    private SharedPreferences prefs;

    /**
     * Both are read from the same "pushdayF" preference, so after subscribeTopics they always hold
     * the same value. A value of 1 subscribes to "verseday"; any other value leaves that
     * subscription as it is.
     */
    int pushDay = 0;
    int pushDayFlag = 0;

    /**
     * Looks up a string resource by name at runtime, so a message can name a key instead of
     * carrying text. An unknown name gives identifier 0, and getString then throws
     * Resources.NotFoundException, which the caller's try block absorbs.
     */
    private String getStringResource(String name) {
        final String PACKAGE_NAME = getPackageName();
        return getString( getResources().getIdentifier( name, "string", PACKAGE_NAME ) );
    }

    private void subscribeTopics( String refreshedToken ) {
        // Subscribe to the topics chosen in the options and store the token for the signed-in user
        int pushplanoF;
        int pushdataF;
        int pushdomingoF;
        int pushnewsF;
        Boolean pushcompra;
        String lingua;

        // Each topic option defaults to 1 when never saved, so a fresh install joins every
        // language topic; the purchase flag defaults to false.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        pushDay = prefs.getInt( "pushdayF", 1 );
        pushDayFlag = prefs.getInt( "pushdayF", 1 );
        pushplanoF = prefs.getInt( "pushplanoF", 1 );
        pushdataF = prefs.getInt( "pushdataF", 1 );
        pushdomingoF = prefs.getInt( "pushdomingoF", 1 );
        pushnewsF = prefs.getInt( "pushnewsF", 1 );
        pushcompra = prefs.getBoolean("compra_apostolica", false);

        try {
            // Any language code containing "pt" maps to "pt" and every other code maps to "en":
            // "pt" gives "pt", while "es" gives "en". If the lookup throws, "pt" is used.
            if ( (Locale.getDefault().getLanguage() != null) && !(Locale.getDefault().getLanguage().contains("pt")) ){
                lingua = "en";
            } else {
                lingua = "pt";
            }
        } catch (Exception ie) {
            lingua = "pt";
        }

        // This topic is only ever added here, never removed, and it has no language twin.
        if (pushcompra) FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica");

        // Each enabled option joins the topic for the current language and leaves its twin in the
        // other language, so a language change moves the device across on the next token refresh.
        // An option set to anything but 1 changes nothing here.
        if (pushdomingoF == 1)  {
            if (lingua.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
            }
        }
        if (pushdataF == 1) {
            if (lingua.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdata");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdata");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
            }
        }
        if (pushplanoF == 1) {
            if (lingua.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
            }
        }
        if (pushnewsF == 1) {
            if (lingua.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTnews");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENnews");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
            }
        }

        if(pushDay == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }

        if(pushDayFlag == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        // The token is written under users/<uid> twice. "tokenid" holds only the latest token,
        // while "notificationTokens" gains one child per token, set to the string "true", so
        // earlier tokens stay listed. With no signed-in user nothing is stored, and database
        // errors are ignored.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if ( user != null ) {
                dbRef = FirebaseDatabase.getInstance().getReference();
                dbRef.child( "users" ).child( user.getUid() ).child( "tokenid" ).setValue( refreshedToken );
                dbRef.child( "users" ).child( user.getUid() ).child( "notificationTokens" ).child( refreshedToken ).setValue( "true" );
            }
        } catch ( Exception e ) { }
    }

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        // Any exception from building the notification is swallowed, so a message lacking a
        // notification part or expected data yields no notification instead of an error.
        try { sendNotification(remoteMessage, remoteMessage.getData()); } catch ( Exception we ) { }
    }

    // Receives the refreshed registration token
    @Override
    public void onNewToken( String token ) {
        subscribeTopics(token);
        try {
            synchronized ( this ) {
                AppEventsLogger.setPushNotificationsRegistrationId(token);
            }
        } catch ( Exception e ) {
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message received.
     * @param messageData data payload of the message.
     */
    private void sendNotification( RemoteMessage remoteMessage, Map messageData ) {
        Intent intent = new Intent(this, YourAppMainActivity.class);

        String titulo = remoteMessage.getNotification().getTitle();
        String subtitulo = remoteMessage.getNotification().getBody();

        // Title and body overrides share one try block, so a failure on the title key also skips
        // the body key, and both keep the plain text.
        try {
            if (remoteMessage.getNotification().getTitleLocalizationKey() != null && !remoteMessage.getNotification().getTitleLocalizationKey().isEmpty()) {
                String[] locparms = (remoteMessage.getNotification().getTitleLocalizationArgs());
                // The resource must be a format string taking two arguments, and only the first
                // two localization args are passed. For a resource "%s %s" with args ["A", "B"]
                // the title becomes "A B". Fewer than two args throws, and the plain title stays.
                titulo = String.format(getStringResource(remoteMessage.getNotification().getTitleLocalizationKey()), locparms[0], locparms[1] );
            }

            if (remoteMessage.getNotification().getBodyLocalizationKey() != null && !remoteMessage.getNotification().getBodyLocalizationKey().isEmpty()) {
                subtitulo = getStringResource(remoteMessage.getNotification().getBodyLocalizationKey());
            }
        } catch (Exception e) {

        }

        // CLEAR_TOP closes any activities stacked above an existing YourAppMainActivity when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ( messageData.get("classw") != null && !messageData.get("classw").toString().isEmpty() ) {
            intent.putExtra("classw", messageData.get("classw").toString());
        }
        // "livrow" gates a group of three: when it is present, "capw" and "verw" are copied too
        // without their own null checks, so a payload must send all three together.
        if ( messageData.get("livrow") != null && !messageData.get("livrow").toString().isEmpty() ) {
            intent.putExtra("livrow", messageData.get("livrow").toString());
            intent.putExtra("capw", messageData.get("capw").toString());
            intent.putExtra("verw", messageData.get("verw").toString());
        }

        // Every message uses request code 0, and FLAG_UPDATE_CURRENT overwrites the extras of the
        // matching PendingIntent, so only the newest message's extras are delivered. FLAG_ONE_SHOT
        // lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every notification uses channel ID "verseday"; on Android 8.0 and later it is shown only
        // if a channel with that ID exists.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "verseday")
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentText(subtitulo)
                        .setContentTitle(titulo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(Color.parseColor("#A31D12"))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
