// Stands in for Firebase Messaging: one instance per app, tokens made on its executor.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    public static final Store store = new Store();
    private static final Map<String, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final FirebaseApp app;
    public final ExecutorService initExecutor = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Same-named apps share one instance here; Firebase keeps one per app object.
     */
    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.name, name -> new FirebaseMessaging(app));
    }
}
