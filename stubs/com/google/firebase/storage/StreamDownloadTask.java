/*
 * Stand-in for Firebase Storage's stream download task (the Firebase project can't be had).
 */
package com.google.firebase.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Snapshots keep only a total byte count, while Firebase's also give the bytes transferred and the
 * stream.
 */
public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    public interface StreamProcessor {
        void doInBackground(TaskSnapshot snapshot, InputStream stream) throws IOException;
    }

    public static class TaskSnapshot {
        private final long total;

        TaskSnapshot(long total) {
            this.total = total;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
