package br.com.prilafen.tdjakes.bible.android.resources;

import android.net.Uri;

import com.google.android.gms.tasks.g;
import com.google.firebase.storage.d0;
import com.google.firebase.storage.i;

/**
 * Runs when the upload succeeds. It chains a second request on the same reference, and the
 * resulting Uri goes to DownloadUrlSuccessListener, which ends the task.
 */
class DownloadUrlListener implements g<d0.b> {
  final MyUploadService service;
  final i reference;
  final Uri fileUri;

  DownloadUrlListener(MyUploadService myUploadService, i photoRef, Uri fileUri) {
    service = myUploadService;
    reference = photoRef;
    this.fileUri = fileUri;
  }

  @Override
  public void onSuccess(d0.b taskSnapshot) {
    // When the image has successfully uploaded, we get its download URL
    reference.b().a(new DownloadUrlSuccessListener(this));
  }
}
