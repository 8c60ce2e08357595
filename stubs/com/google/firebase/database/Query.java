/*
 * Stand-in for Firebase Realtime Database's query (the Firebase project can't be had): a path in
 * the in-memory tree, optionally ordered by a child; value listeners hear every change.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {
    final FirebaseDatabase database;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, this);
        deliver(listener);
        return listener;
    }

    /**
     * Removes the listener from whatever query it was added to; Firebase removes it only from the
     * query this is called on.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    void deliver(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), database.copy(database.get(path)), orderBy);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (database.listeners.containsKey(listener)) listener.onDataChange(snapshot);
        });
    }
}
