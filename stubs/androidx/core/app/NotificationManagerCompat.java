// Stands in for AndroidX's NotificationManagerCompat; no side-channel listener service can be had here.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class NotificationManagerCompat {
    public static final Object sLock = new Object();
    public static SideChannelManager sSideChannelManager;

    public final NotificationManager mNotificationManager;

    public NotificationManagerCompat(Context context) {
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static final class NotifyTask {
        public final String packageName;
        public final int id;
        public final Notification notification;

        public NotifyTask(String packageName, int id, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.notification = notification;
        }
    }

    public static final class SideChannelManager {
        public final Handler mHandler;

        /**
         * Context ignored and handler given no callback here, unlike AndroidX, whose manager keeps
         * the context and handles its messages.
         */
        public SideChannelManager(Context context) {
            HandlerThread thread = new HandlerThread("NotificationManagerCompat");
            thread.start();
            this.mHandler = new Handler(thread.getLooper());
        }
    }
}
