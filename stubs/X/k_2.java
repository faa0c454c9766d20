// Stands in for AndroidX's side-channel notify task.
package X;

import android.app.Notification;

public final class k_2 {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public k_2(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
