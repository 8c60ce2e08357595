/*
 * Registers the app's two notification channels at each process start, before any component runs,
 * so code that posts on "audio" or "verseday" finds them present.
 */
package br.com.prilafen.tdjakes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import br.com.prilafen.nivlive.R;

/**
 * Creates the notification channels the app posts on: "audio" (chapter audio and transfers) and
 * "verseday" (push messages).
 */
public class NivLiveApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26, so earlier releases skip this block and post without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // IMPORTANCE_LOW shows the notice without a sound.
            manager.createNotificationChannel(new NotificationChannel("audio", getString(R.string.titleaudio), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel("verseday", getString(R.string.channel_verseday), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
