// Stands in for Firebase's messaging service: a Service that is handed messages and new tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    /**
     * Abstract here; Firebase's has empty defaults.
     */
    public abstract void onMessageReceived(RemoteMessage message);

    public abstract void onNewToken(String token);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
