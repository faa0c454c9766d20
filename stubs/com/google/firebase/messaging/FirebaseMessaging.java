// Stands in for Firebase Messaging: one instance per app, tokens made on its executor.
package com.google.firebase.messaging;

import c4.g;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    public static final g k = new g();
    private static final Map<String, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final h3.g app;
    public final ExecutorService f = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(h3.g app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(h3.g app) {
        return INSTANCES.computeIfAbsent(app.name, name -> new FirebaseMessaging(app));
    }
}
