/*
 * Stand-in for Firebase Cloud Messaging's message (a server that commands devices, not rebuilt
 * here), read from the extras of the intent that delivers it: "from", the data keys, and the
 * notification under the "gcm.notification." keys (loc_args as a JSON array).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the sender, the string data pairs and the notification fields straight from the delivering
 * intent's extras, and rebuilds the data map and Notification on every call, where Firebase builds
 * each once and keeps it.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals("from") && !key.startsWith(NOTIFICATION) && !key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString(NOTIFICATION + "title");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION + "body");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString(NOTIFICATION + "title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            String json = bundle.getString(NOTIFICATION + "title_loc_args");
            if (json == null) return null;
            try {
                JSONArray array = new JSONArray(json);
                String[] args = new String[array.length()];
                for (int i = 0; i < args.length; i++) args[i] = array.getString(i);
                return args;
            } catch (Exception e) {
                return null;
            }
        }

        public String getBodyLocalizationKey() {
            return bundle.getString(NOTIFICATION + "body_loc_key");
        }
    }
}
