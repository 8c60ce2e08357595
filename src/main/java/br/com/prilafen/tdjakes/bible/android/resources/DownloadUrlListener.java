package br.com.prilafen.tdjakes.bible.android.resources;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Runs when the upload succeeds. It chains a second request on the same reference, and the
 * resulting Uri goes to DownloadUrlSuccessListener, which ends the task; a failed lookup ends it
 * with the error broadcast.
 */
class DownloadUrlListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
  final MyUploadService service;
  final StorageReference reference;
  final Uri fileUri;

  DownloadUrlListener(MyUploadService myUploadService, StorageReference photoRef, Uri fileUri) {
    service = myUploadService;
    reference = photoRef;
    this.fileUri = fileUri;
  }

  @Override
  public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
    // When the image has successfully uploaded, we get its download URL
    reference.getDownloadUrl().addOnSuccessListener(new DownloadUrlSuccessListener(this))
        .addOnFailureListener(exception -> {
          service.broadcastUploadResult(null, fileUri);
          service.onUploadFinished(null, fileUri);
          service.taskFinished();
        });
  }
}
