/*
 * Stand-in for Firebase Realtime Database's reference (the Firebase project can't be had): reads
 * and writes one path of the in-memory tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String child) {
        String p = (path + "/" + child).replaceAll("/+", "/");
        return new DatabaseReference(database, p.endsWith("/") ? p.substring(0, p.length() - 1) : p);
    }

    public Task<Void> setValue(Object value) {
        database.set(path, value);
        database.changed();
        // The task is already complete when returned, unlike Firebase, where it completes once the
        // server confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            database.set(child(e.getKey()).path, e.getValue());
        }
        database.changed();
        return Tasks.forResult(null);
    }
}
