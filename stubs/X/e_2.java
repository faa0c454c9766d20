// Stands in for AndroidX's NotificationCompat.Builder: fills a real android.app.Notification.
package X;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class e_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Notification s = new Notification();
    public CharSequence e;
    public CharSequence f;
    public int j;
    public PendingIntent g;
    private final Context context;
    private final String channelId;
    private d style;
    private boolean autoCancel;

    public e_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    public e_2 e(d style) {
        this.style = style;
        return this;
    }

    public e_2 c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(s.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setPriority(j)
                .setContentIntent(g)
                .setAutoCancel(autoCancel);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.c));
        }
        return builder.build();
    }
}
