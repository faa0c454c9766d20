// Stands in for Firebase's RemoteMessage: the message bundle, its cached data map and its notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

public final class RemoteMessage {
    public final Bundle bundle;
    public ArrayMap<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Rebuilt on every call here; Firebase caches the one it returns.
     */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static final class Notification {
        public final String title;
        public final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
