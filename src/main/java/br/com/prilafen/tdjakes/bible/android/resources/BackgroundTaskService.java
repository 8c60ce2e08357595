/*
 * Base service that stops itself once its count of running tasks drops to zero, and shows or
 * clears a single progress notification. Subclasses call taskStarted before work and taskFinished
 * after it. Both notification methods use id 0, so each update replaces the previous one.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.NotificationManager;
import android.app.Service;

import androidx.core.app.NotificationCompat;

import br.com.prilafen.nivlive.R;

abstract public class BackgroundTaskService extends Service {

    private int taskCount = 0;

    /**
     * Synchronized so that tasks finishing on different threads don't lose updates; a finish with
     * no matching start takes the count to -1 and still stops the service.
     */
    private synchronized void adjustTaskCount(int delta) {

        taskCount += delta;
        if (taskCount <= 0) {
            stopSelf();
        }
    }

    public void taskFinished() {
        adjustTaskCount(-1);
    }

    public void taskStarted() {
        adjustTaskCount(1);
    }

    protected void showProgressNotification(String message, long progress, long target) {
        int percent;
        if (target > 0) {
            // Example: progress 50 of target 200 gives 100*50/200 = 25 percent, computed in long
            // before the int cast.
            percent = (int) (100 * progress / target);
        }
        else {
            percent = 0;
        }

        NotificationCompat.Builder mProgressNotification = new NotificationCompat.Builder(this, "audio");
        mProgressNotification
                .setSmallIcon(R.drawable.ic_file_upload_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setAutoCancel(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0, mProgressNotification.build());
    }

    protected void cancelProgressNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

}
