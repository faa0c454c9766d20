// Stands in for FirebaseApp: apps live in AppRegistry; getInstance() is the default one.
package com.google.firebase;

import android.content.Context;

import apps.AppRegistry;

public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    public final Context context;
    public final String name;

    private FirebaseApp(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Never null here; Firebase returns null when no options can be read from resources.
     */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (AppRegistry.LOCK) {
            return AppRegistry.INSTANCES.computeIfAbsent(DEFAULT_APP_NAME, name -> new FirebaseApp(context.getApplicationContext(), name));
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (AppRegistry.LOCK) {
            FirebaseApp app = AppRegistry.INSTANCES.get(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            }
            return app;
        }
    }
}
