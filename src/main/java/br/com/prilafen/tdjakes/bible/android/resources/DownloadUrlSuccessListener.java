/*
 * Receives the download Uri looked up after an upload and, through the service held by its
 * DownloadUrlListener, broadcasts success, cancels the progress notification and ends the task.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class DownloadUrlSuccessListener implements OnSuccessListener<Uri> {
  final DownloadUrlListener listener;

  DownloadUrlSuccessListener(DownloadUrlListener outer) {
    listener = outer;
  }

  @Override
  public void onSuccess(Uri downloadUrl) {
    // Broadcast the download URL and finish the upload task
    listener.service.broadcastUploadResult(downloadUrl, listener.fileUri);
    listener.service.onUploadFinished(downloadUrl, listener.fileUri);
    listener.service.taskFinished();
  }
}
