package S2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channel that pushes are posted on; channels exist from API 26.
 */
public final class L5 {
    private L5() {}

    public static void a(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("timeline_notifications", "Notifications", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
