// Stands in for Firebase's token store: FCM's server cannot be had, so a random token is made and kept per app.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public final Map<String, String> tokens = new HashMap<>();
    /** When set, token requests fail with it, as when the server cannot be reached. */
    public volatile Exception failure;

    public synchronized String token(String appName) throws Exception {
        if (failure != null) {
            throw failure;
        }
        return tokens.computeIfAbsent(appName, name -> UUID.randomUUID().toString().replace("-", ""));
    }
}
