/*
 * Registers the high-importance timeline_notifications channel with the system.
 */
package com.ixtalin.timeline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channel that pushes are posted on; channels exist from API 26.
 */
public final class NotificationChannels {
    private NotificationChannels() {}

    public static void create(Context context) {
        // Below API 26 there is nothing to register. Creating an existing channel id again does
        // not throw, so this can run on every start.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("timeline_notifications", "Notifications", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
