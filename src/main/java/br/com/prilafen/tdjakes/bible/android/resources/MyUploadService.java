/*
 * Takes an image Uri from an action_upload intent, decodes it, shrinks it to fit 600x600,
 * compresses it to JPEG and uploads the bytes to Firebase Storage under child/key. A notification
 * shows progress; on success DownloadUrlListener looks up the download URL and
 * DownloadUrlSuccessListener reports it. The decode-failure, upload-failure, lookup-failure and
 * lookup-success paths each call broadcastUploadResult, onUploadFinished and taskFinished in that
 * order, matching the taskStarted at the start of startUpload. Results go out as local broadcasts,
 * which receivers match with createUploadIntentFilter.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import br.com.prilafen.nivlive.R;

import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MyUploadService extends BackgroundTaskService {
  private com.google.firebase.storage.StorageReference storageRef;

  @Override
  public void onCreate() {
    super.onCreate();
    storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Intents with any other action start nothing; START_REDELIVER_INTENT has the system deliver
    // the last intent again if the process is killed, so an interrupted upload starts over.
    if ("action_upload".equals(intent.getAction())) {
      Uri fileUri = intent.getParcelableExtra("extra_file_uri");
      String downloadUrlKey = intent.getStringExtra("extra_file_key");
      String downloadUrlChild = intent.getStringExtra("extra_child_name");
      startUpload(fileUri, downloadUrlKey, downloadUrlChild);
    }
    return START_REDELIVER_INTENT;
  }

  private void startUpload(final Uri fileUri, final String downloadUrlKey, String downloadUrlChild) {
    // This call is balanced by the taskFinished call in whichever completion path runs.
    taskStarted();
    // Zero of zero bytes puts the notification up before any data is sent.
    showProgressNotification(getString(R.string.progress_uploading), 0L, 0L);
    // The object path is extra_child_name/extra_file_key under the storage root.
    final com.google.firebase.storage.StorageReference photoRef = storageRef.child(downloadUrlChild).child(downloadUrlKey);

    InputStream imageStream = null;
    try {
      imageStream = getContentResolver().openInputStream(fileUri);
    } catch (FileNotFoundException e) {
    }
    // If the file could not be opened, imageStream is still null here, and the null check below
    // then sends the error result.
    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
    try {
      if (imageStream != null) imageStream.close();
    } catch (IOException e) {
    }
    if (selectedImage == null) {
      // The file could not be opened or decoded as an image
      broadcastUploadResult(null, fileUri);
      onUploadFinished(null, fileUri);
      taskFinished();
      return;
    }

    // Scale bitmap
    selectedImage = scaleBitmap(selectedImage, 600, 600);

    // Compress image to JPEG bytes
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // JPEG quality 50 on the 0 to 100 scale.
    selectedImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
    byte[] imageBytes = baos.toByteArray();
    try {
      baos.close();
    } catch (IOException e) {
    }

    // The whole upload is sent from the in-memory byte array, so the stream and bitmap are no
    // longer needed after this.
    final UploadTask uploadTask = photoRef.putBytes(imageBytes);
    uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
      @Override
      public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        // Each progress event redraws the notification with bytes sent out of the total.
        showProgressNotification(getString(R.string.progress_uploading),
            taskSnapshot.getBytesTransferred(),
            taskSnapshot.getTotalByteCount());
      }
    });

    // Listen for errors and completion of the upload.
    uploadTask.addOnSuccessListener(new DownloadUrlListener(this, photoRef, fileUri));

    uploadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
      @Override
      public void onFailure(Exception exception) {
        // Upload failed
        broadcastUploadResult(null, fileUri);
        onUploadFinished(null, fileUri);
        taskFinished();
      }
    });
  }

  /**
   * Cancels the progress notification whatever the outcome, so it runs for both success and error.
   */
  final void onUploadFinished(Uri downloadUrl, Uri fileUri) {
    cancelProgressNotification();
  }

  /**
   * Fits the image inside the target keeping its aspect ratio: with 600x600, 1200x800 becomes
   * 600x400 and 800x1200 becomes 400x600. A non-positive target, or any exception, returns the
   * input unchanged.
   */
  private static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
    if (wantedHeight > 0 && wantedWidth > 0) {
      try {
        float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float ratioMax = (float) wantedWidth / (float) wantedHeight;

        int finalWidth = wantedWidth;
        int finalHeight = wantedHeight;
        // Smaller images are enlarged too: for 300x200, the bitmap ratio 1.5 is not below 1, so
        // the height becomes 600 / 1.5 = 400 and the result is 600x400.
        if (ratioMax > ratioBitmap) {
          finalWidth = (int) ((float) wantedHeight * ratioBitmap);
        } else {
          finalHeight = (int) ((float) wantedWidth / ratioBitmap);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        return scaledBitmap;
      } catch (Exception e) {
        return bitmap;
      }
    } else {
      return bitmap;
    }
  }

  final boolean broadcastUploadResult(Uri downloadUrl, Uri fileUri) {
    // Success is decided only by a non-null download URL, so every error path passes null.
    boolean success = downloadUrl != null;

    String action = success ? "upload_completed" : "upload_error";

    Intent broadcast = new Intent(action)
        .putExtra("extra_download_url", downloadUrl)
        .putExtra("extra_file_uri", fileUri);
    // Returns LocalBroadcastManager's result, which is true when at least one registered receiver
    // matched the action.
    return androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
        .sendBroadcast(broadcast);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started with intents; returning null means clients cannot bind to it.
    return null;
  }

  /**
   * Covers both actions that broadcastUploadResult can send.
   */
  public static IntentFilter createUploadIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("upload_completed");
    filter.addAction("upload_error");
    return filter;
  }
}
