/*
 * Stand-in for Firebase Realtime Database (the Firebase project can't be had): one in-memory tree
 * of maps, strings, numbers and booleans. A run or test loads a JSON document into it with
 * loadJson.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new LinkedHashMap<>();
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Puts a JSON document at the root of the tree (for runs and tests). */
    public synchronized void loadJson(String json) throws JSONException {
        root.clear();
        root.putAll(fromJson(new JSONObject(json)));
        changed();
    }

    private static Map<String, Object> fromJson(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) value = fromJson((JSONObject) value);
            else if (value instanceof JSONArray) {
                Map<String, Object> list = new LinkedHashMap<>();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    list.put(String.valueOf(i), item instanceof JSONObject ? fromJson((JSONObject) item) : item);
                }
                value = list;
            } else if (value == JSONObject.NULL) continue;
            map.put(key, value);
        }
        return map;
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        Map<String, Object> node = root;
        String[] parts = path.replaceAll("^/+", "").split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value instanceof Map ? copy(value) : value);
    }

    @SuppressWarnings("unchecked")
    synchronized Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    void changed() {
        for (Map.Entry<ValueEventListener, Query> e : new ArrayList<>(listeners.entrySet())) {
            // Every listener gets a new snapshot of its own path on any change, wherever it
            // happened; Firebase fires only listeners whose location changed.
            e.getValue().deliver(e.getKey());
        }
    }
}
