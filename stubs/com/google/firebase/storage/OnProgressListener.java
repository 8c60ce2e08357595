/*
 * Stand-in for Firebase Storage's progress listener (the Firebase project can't be had).
 */
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
