// Stands in for AndroidX's NotificationManagerCompat.
package X;

import android.app.NotificationManager;
import android.content.Context;

public final class o {
    public static final Object e = new Object();
    public static n_2 f;

    public final NotificationManager a;

    public o(Context context) {
        this.a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
