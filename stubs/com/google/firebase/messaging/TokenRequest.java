// Stands in for Firebase's token request: gets or makes the app's token and completes the source.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TokenRequest implements Runnable {
    public final int kind;
    public final FirebaseMessaging messaging;
    public final TaskCompletionSource source;

    public TokenRequest(int kind, FirebaseMessaging messaging, TaskCompletionSource source) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            source.setResult(FirebaseMessaging.store.token(messaging.app.name));
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
