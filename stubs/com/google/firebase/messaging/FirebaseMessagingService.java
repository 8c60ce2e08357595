/*
 * Stand-in for Firebase Cloud Messaging's service (a server that commands devices, not rebuilt
 * here). The host delivers through the service's intent as FCM does: action
 * "com.google.firebase.messaging.NEW_TOKEN" with the extra "token" calls onNewToken; action
 * "com.google.firebase.MESSAGING_EVENT" with the message in the extras calls onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run on the main thread here, inside onStartCommand; FCM calls onNewToken
        // and onMessageReceived on a background thread.
        if (intent != null) {
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
