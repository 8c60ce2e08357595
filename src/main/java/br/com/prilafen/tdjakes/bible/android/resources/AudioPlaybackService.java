/*
 * Plays one audio file from the app's external files directory, and works both as a bound and as a
 * started service. Each start command reads the saved options to build the notification subtitle.
 * It then resets the shared player and replaces the media session, whose callback drives play,
 * pause, stop and the notification, and prepares the file asynchronously. onPrepared then starts
 * playback. Notification buttons send their actions back as start commands, and handleAction
 * forwards them through the controller to that session callback. A broadcast receiver handles
 * "stop" and "pause" separately, and bound clients reach the player directly through LocalBinder.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.prilafen.nivlive.R;

import java.io.File;

public class AudioPlaybackService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * subtitle is built in onStartCommand and shown as the notification text by showNotification.
     */
    String audioUrl, version, chapter, subtitle, bookCode;
    Context context;
    String [] bookNames;
    /**
     * Taken from the "speed" extra of each start intent, defaulting to 1.
     */
    float speed;
    MediaPlayer mediaPlayer;
    MediaSessionCompat mediaSession;
    /**
     * Rebuilt on every start command for the new session. handleAction sends transport commands
     * through it, and they arrive at that session's callback.
     */
    private MediaControllerCompat controller;
    private final IBinder binder = new LocalBinder();
    private SharedPreferences preferences;


    /**
     * Requests full focus on the music stream with this service as the listener, so focus changes
     * arrive in onAudioFocusChange. The session's onPlay returns without playing when this gives
     * false.
     */
    private boolean requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Treated as granted when the request itself fails
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        try {
            result = am.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            // Ignore
        }

        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    public void play() {
        mediaPlayer.start();
    }

    /**
     * Notification id 1 is the same id that showNotification posts under, so this removes the
     * playback notification.
     */
    public void stopPlayback() {
        mediaPlayer.stop();
        stopForeground(true);
        cancelNotification(getApplicationContext(), 1);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * A duck lowers both channels to 0.3, and a later focus gain puts them back to 1.0 and resumes
     * if not playing. A transient loss pauses, and a full loss stops.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) mediaPlayer.setVolume(0.3f, 0.3f);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stopping the service at the end of the file leads to onDestroy, which releases the player
     * and session.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; onStartCommand resets and reuses this same player for
        // each new file.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // The two actions match the ones controlReceiver checks. Registration here is paired with
        // the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop");
        filter.addAction("pause");
        registerReceiver(controlReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // After release the player cannot be used again, so this must come after the stop above.
        mediaPlayer.release();
        if (mediaSession != null) {
            mediaSession.release();
        }
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            // Gives back the focus taken in requestAudioFocus. A failure here is ignored so the
            // rest of the teardown still runs.
            audioManager.abandonAudioFocus(this);
        } catch (Exception e) {
            // Ignore
        }
        stopForeground(true);
        unregisterReceiver(controlReceiver);
    }

    // Set once the current file is prepared; until then a play request waits for onPrepared.
    private boolean prepared;

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes, whether or not a play action has
        // arrived.
        prepared = true;
        mediaPlayer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The book code and chapter read here only feed the subtitle. For example, chapter 3
            // gives "<book name> - 3". The version selects which list of book names is used.
            preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
            version = preferences.getString("versaob", getString(R.string.versaob));
            bookCode = preferences.getString("livro", "01O");
            bookNames = BibleUtils.getBookNames(version, getApplicationContext());
            // A file name or relative path, resolved against the app's external files directory
            // two lines below.
            audioUrl = intent.getStringExtra("audio_url");
            chapter = String.valueOf(preferences.getInt("cap", 1));
            subtitle = bookNames[BibleUtils.getBookIndex(bookCode)] + " - " + chapter;
            /* Retrieve play back speed */
            speed = intent.getFloatExtra("speed", 1f);
            File f = getApplicationContext().getExternalFilesDir(null);
            final Uri audioUri = Uri.fromFile(new File(f, audioUrl));

            // reset returns the player to idle so setDataSource can be called again. Clearing
            // prepared keeps onPlay from starting the player before onPrepared runs.
            mediaPlayer.reset();
            prepared = false;

            ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

            // A new start replaces the session of the previous file
            if (mediaSession != null) {
                mediaSession.release();
            }
            mediaSession = new MediaSessionCompat(getApplicationContext(), "example player session", mediaButtonReceiver, null);

            // The fast forward, rewind and skip callbacks only call super, so those actions do
            // nothing to playback here.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onFastForward() {
                    super.onFastForward();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    // The notification offers the opposite action. Tapping it sends "action_play"
                    // back through onStartCommand.
                    showNotification(buildAction(R.drawable.ic_play_notification, getString(R.string.audio_play), "action_play"));
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    if (!requestAudioFocus()) {
                        return;
                    }
                    showNotification(buildAction(R.drawable.ic_pause_notification, getString(R.string.audio_pause), "action_pause"));
                    // Calling start while the file is still preparing is not allowed for
                    // MediaPlayer. In that case onPrepared starts it later.
                    if (prepared && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void onRewind() {
                    super.onRewind();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                }

                // Cancels notification 1, stops the player and stops the service. onDestroy then
                // releases the resources.
                @Override
                public void onStop() {
                    super.onStop();
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    try {
                        notificationManager.cancel(1);
                    } catch (Exception e) {
                        // Ignore
                    }
                    Intent myIntent = new Intent(getApplicationContext(), AudioPlaybackService.class);
                    stopService(myIntent);
                    mediaPlayer.stop();
                    stopForeground(true);
                    stopSelf();
                }
            });

            // Bound to this session's token, so the transport controls used in handleAction reach
            // the callback set above.
            controller = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());
            mediaPlayer.setDataSource(getApplicationContext(), audioUri);
            // prepareAsync returns at once; onPrepared is called when the file is ready.
            mediaPlayer.prepareAsync();
            /* Set playback speed */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }

        }
        catch (Exception e) {
            // A failure in setup is only printed, and handleAction below still runs.
            e.printStackTrace();
        }
        // Runs after setup so commands go to the session created in this same call.
        handleAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleAction(Intent intent) {
        // A start intent without an action, such as the first one, only sets up playback.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // Action names match those set by buildAction and showNotification. equalsIgnoreCase also
        // accepts them in other letter cases.
        if (action.equalsIgnoreCase("action_play")) {
            try {
                controller.getTransportControls().play();
            }
            catch (Exception e) {
                // Ignore
            }
        }
        else if (action.equalsIgnoreCase("action_pause")) {
            try {
                controller.getTransportControls().pause();
            }
            catch (Exception e) {
                // Ignore
            }
        }
        else if (action.equalsIgnoreCase("action_fast_forward")) {
            controller.getTransportControls().fastForward();
        }

        else if (action.equalsIgnoreCase("action_rewind")) {
            controller.getTransportControls().rewind();
        }
        else if (action.equalsIgnoreCase("action_previous")) {
            controller.getTransportControls().skipToPrevious();
        }
        else if (action.equalsIgnoreCase("action_next")) {
            controller.getTransportControls().skipToNext();
        }
        else if (action.equalsIgnoreCase("action_stop")) {
            try {
                controller.getTransportControls().stop();
            }
            catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * "stop" stops the player and the service, while "pause" toggles between pause and start. The
     * receiving context is stored in the context field.
     */
    final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            AudioPlaybackService.this.context = context;
            if (action.equals("stop")) {
                mediaPlayer.stop();
                stopForeground(true);
                stopSelf();

            } else if (action.equals("pause")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                } else {
                    mediaPlayer.start();
                }
            }
        }
    };

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * onBind returns this binder. Clients call getService to use play, pause, seekTo and the
     * position getters on the running instance.
     */
    public class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            // Return this instance so clients can call public methods
            return AudioPlaybackService.this;
        }
    }

    /**
     * The PendingIntent restarts this service with the given action, so a tap arrives in
     * onStartCommand and then handleAction. Every action uses request code 1, but intents with
     * different actions still yield distinct PendingIntents.
     */
    public NotificationCompat.Action buildAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), AudioPlaybackService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Posts id 1 on the "audio" channel with the given action and a stop action. Swiping it away
     * fires the same "action_stop" intent through the delete intent. Any failure is ignored so the
     * callback that called this still runs.
     */
    private void showNotification(NotificationCompat.Action action) {
        try {
            Intent intent = new Intent(getApplicationContext(), AudioPlaybackService.class);
            intent.setAction("action_stop");

            PendingIntent stopIntent =
                    PendingIntent.getService(getApplicationContext(), 1, intent, 0);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "audio");
            /* Content */
            notification.setSmallIcon(R.drawable.ic_headset_notification);
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notification.setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.titleaudio));
            notification.setContentText(subtitle);
            /* Actions and events*/
            notification.setDeleteIntent(stopIntent);
            notification.addAction(action);
            notification.addAction(buildAction(R.drawable.ic_stop_notification, getString(R.string.audio_stop), "action_stop"));
            NotificationManagerCompat.from(getApplicationContext()).notify(1, notification.build());
        }
        catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Static, so a caller can pass any context. Errors from the notification manager are ignored.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        try {
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        }
        catch (Exception e) {
            // Ignore
        }
    }
}
