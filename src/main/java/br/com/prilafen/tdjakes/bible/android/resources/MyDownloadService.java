/*
 * Downloads a file from Firebase Storage at a path given in the start intent and reports progress
 * in a notification. onStartCommand sends ACTION_DOWNLOAD intents to downloadFromPath, which marks
 * a task started and streams the file while counting bytes. The success and failure listeners both
 * broadcast a local result, clear the progress notification and mark the task finished.
 * createIntentFilter lets receivers listen for both result actions.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import br.com.prilafen.nivlive.R;

import com.google.firebase.storage.StreamDownloadTask;

import java.io.IOException;
import java.io.InputStream;

public class MyDownloadService extends BackgroundTaskService {

    /**
     * The storage root reference, set in onCreate. downloadFromPath resolves the requested path as
     * a child of it.
     */
    private com.google.firebase.storage.StorageReference storage;

    /**
     * Covers both actions that broadcastResult sends. It is meant for LocalBroadcastManager, since
     * that is where they are sent.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(ACTION_DOWNLOAD_ERROR);

        return filter;
    }

    private static final String EXTRA_DOWNLOAD_PATH = "extra_download_path";
    private static final String EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded";

    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String ACTION_DOWNLOAD_COMPLETED = "download_completed";
    private static final String ACTION_DOWNLOAD_ERROR = "download_error";

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Storage
        storage = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            String downloadPath = intent.getStringExtra(EXTRA_DOWNLOAD_PATH);
            downloadFromPath(downloadPath);
        }

        // If the system kills the service, the last intent is delivered again, so the download
        // starts over.
        return START_REDELIVER_INTENT;
    }
    private void downloadFromPath(final String downloadPath) {

        // Matched by one taskFinished call in either the success or the failure listener.
        taskStarted();
        showProgressNotification(getString(R.string.progress_downloading), 0, 0);

        // [START download_from_path]
        StreamDownloadTask downloadTask = storage.child(downloadPath).getStream(
                new StreamDownloadTask.StreamProcessor() {
                    @Override
                    public void doInBackground(StreamDownloadTask.TaskSnapshot task, InputStream inputStream)
                            throws IOException {
                        // Progress is the running byte count against the total. For example, after
                        // three full 1024-byte reads the notification shows 3072 of the total.
                        long totalSize= task.getTotalByteCount();
                        long transférés= 0;
                        byte[] buffer = new byte[1024];
                        int bufferLength;

                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            transférés+=bufferLength;
                            showProgressNotification(getString(R.string.progress_downloading), transférés, totalSize);
                        }
                        inputStream.close();
                    }
                });

        downloadTask.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<StreamDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(StreamDownloadTask.TaskSnapshot taskSnapshot) {
                broadcastResult(downloadPath, taskSnapshot.getTotalByteCount());
                // Only cancels the progress notification. The byte count is narrowed to int for
                // the call.
                stopDownload(downloadPath, (int) taskSnapshot.getTotalByteCount());
                taskFinished();
            }
        });
        // [END download_from_path]
        // [START download_error]
        downloadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // -1 is the failure marker that makes broadcastResult choose the error action.
                broadcastResult(downloadPath, -1);
                stopDownload(downloadPath, -1);
                taskFinished();
            }
        });
        // [END download_error]
    }

    /**
     * For example, a return code of 2048 sends "download_completed" with 2048 bytes, and -1 sends
     * "download_error". The result is whether any local receiver got the broadcast.
     */
    private boolean broadcastResult(String audioUrl, long returnCode) {
        String action = returnCode != -1 ? ACTION_DOWNLOAD_COMPLETED : ACTION_DOWNLOAD_ERROR;

        Intent completeIntent = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_PATH, audioUrl)
                .putExtra(EXTRA_BYTES_DOWNLOADED, returnCode);

        return androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(completeIntent);
    }

    private void stopDownload(String audioUrl, int resultCode) {
        cancelProgressNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
