/*
 * Stand-in for Firebase Storage's reference (the Firebase project can't be had): a file under the
 * app's files dir, folder "storage".
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(root, (path + "/" + child).replaceAll("/+", "/"));
    }

    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    private File file() {
        return new File(root, path);
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(() -> {
            File file = file();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask.TaskSnapshot(bytes.length);
        });
    }

    public StreamDownloadTask getStream(final StreamDownloadTask.StreamProcessor processor) {
        return new StreamDownloadTask(() -> {
            File file = file();
            StreamDownloadTask.TaskSnapshot snapshot = new StreamDownloadTask.TaskSnapshot(file.length());
            try (InputStream in = new FileInputStream(file)) {
                processor.doInBackground(snapshot, in);
            }
            return snapshot;
        });
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        // Resolves at once to a file: Uri, where Firebase returns an https download URL fetched
        // from its server.
        return file.exists() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException(getPath()));
    }
}
