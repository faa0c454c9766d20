// Stands in for AndroidX's side-channel manager; no side-channel listener service can be had here.
package X;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class n_2 {
    public final Handler Y;

    public n_2(Context context) {
        HandlerThread thread = new HandlerThread("NotificationManagerCompat");
        thread.start();
        this.Y = new Handler(thread.getLooper());
    }
}
