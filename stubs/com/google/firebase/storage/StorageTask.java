/*
 * Stand-in for Firebase Storage's task (the Firebase project can't be had): the work runs on a
 * background thread; listeners are called on the main thread, also when added after the end.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StorageTask<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    StorageTask(final Callable<T> work) {
        new Thread(() -> {
            T r = null;
            Exception e = null;
            try {
                r = work.call();
            } catch (Exception ex) {
                e = ex;
            }
            finish(r, e);
        }).start();
    }

    private void finish(T r, Exception e) {
        List<Object> pending;
        synchronized (this) {
            result = r;
            error = e;
            done = true;
            pending = new ArrayList<>(listeners);
        }
        for (Object listener : pending) notify(listener);
    }

    @SuppressWarnings("unchecked")
    private void notify(final Object listener) {
        main.post(() -> {
            // Progress listeners hear once, at the end and only on success; Firebase reports
            // progress repeatedly during the transfer.
            if (error == null && listener instanceof OnProgressListener) ((OnProgressListener<T>) listener).onProgress(result);
            if (error == null && listener instanceof OnSuccessListener) ((OnSuccessListener<T>) listener).onSuccess(result);
            if (error != null && listener instanceof OnFailureListener) ((OnFailureListener) listener).onFailure(error);
        });
    }

    private StorageTask<T> add(Object listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return this;
            }
        }
        notify(listener);
        return this;
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        return add(listener);
    }

    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return add(listener);
    }

    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        return add(listener);
    }
}
