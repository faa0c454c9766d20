// Stands in for AndroidX's NotificationCompat: its Builder fills a real android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Of mNotification only the icon is copied here, unlike AndroidX, whose build also carries its
 * other fields, such as when and flags, into the result.
 */
public final class NotificationCompat {
    public static final class BigTextStyle {
        public CharSequence mBigText;
    }

    public static final class Builder {
        private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

        public final Notification mNotification = new Notification();
        public CharSequence mContentTitle;
        public CharSequence mContentText;
        public int mPriority;
        public PendingIntent mContentIntent;
        private final Context context;
        private final String channelId;
        private BigTextStyle style;
        private boolean autoCancel;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
        }

        public Builder setStyle(BigTextStyle style) {
            this.style = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Notification build() {
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setPriority(mPriority)
                    .setContentIntent(mContentIntent)
                    .setAutoCancel(autoCancel);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.mBigText));
            }
            return builder.build();
        }
    }
}
