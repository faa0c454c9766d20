/*
 * Receives Firebase Cloud Messaging messages and tokens for the app. onMessageReceived flattens a
 * message into a string map and forwards it as a "pushReceived" event through FcmStore. When
 * notifications are allowed and a body is present, it also posts a tappable notification whose
 * intent carries the same map back to MainActivity. Notification ids come from a shared static
 * counter, and new tokens are handed to FcmStore.saveToken.
 */
package com.ixtalin.timeline;

import checks.NullChecks;

import bridge.notifications.FcmStore;
import bridge.notifications.NextNotificationId;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TimelineFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Seeded from the low 30 bits of the current time in milliseconds, so the start value is never
     * negative and at most 1073741823.
     */
    public static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger((int) (System.currentTimeMillis() & 0x3fffffffL));

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The data map is built lazily from the raw bundle and cached on the message. Only String
        // values are kept, and Firebase's own keys (google.*, gcm.*, from, message_type,
        // collapse_key) are dropped.
        if (message.data == null) {
            BaseBundle bundle = message.bundle;
            ArrayMap collected = new ArrayMap(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        collected.put(key, (String) value);
                    }
                }
            }
            message.data = collected;
        }
        ArrayMap mData = message.data;
        NullChecks.checkNotNull(mData, "getData(...)");
        // Because of the putIfAbsent calls below, a data key named fcmMessageId, title or body
        // wins over the value taken from the message metadata or notification.
        LinkedHashMap payload = new LinkedHashMap(mData);
        BaseBundle messageBundle = message.bundle;
        String messageId = messageBundle.getString("google.message_id");
        if (messageId == null) {
            messageId = messageBundle.getString("message_id");
        }
        if (messageId != null) {
            payload.putIfAbsent("fcmMessageId", messageId);
        }
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            String notificationTitle = notification.title;
            if (notificationTitle != null) {
                payload.putIfAbsent("title", notificationTitle);
            }
        }
        RemoteMessage.Notification notification2 = message.getNotification();
        if (notification2 != null) {
            String notificationBody = notification2.body;
            if (notificationBody != null) {
                payload.putIfAbsent("body", notificationBody);
            }
        }
        Context applicationContext = getApplicationContext();
        NullChecks.checkNotNull(applicationContext, "getApplicationContext(...)");
        // The event is delivered before any notification checks, so Dart sees every message even
        // when no notification is shown.
        FcmStore.deliverEvent(applicationContext, 50, "pushReceived", "pending_push_received", payload);
        if (new NotificationManagerCompat(this).mNotificationManager.areNotificationsEnabled()) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; below that, the enabled
            // check above is enough.
            if (Build.VERSION.SDK_INT < 33 ? true : checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                NotificationChannels.create(this);
                RemoteMessage.Notification notification3 = message.getNotification();
                String title = notification3 != null ? notification3.title : null;
                // The title falls back from the notification title to the payload title to the
                // app's label, so it is never null.
                if (title == null) {
                    title = (String) payload.get("title");
                    if (title == null) {
                        title = getApplicationInfo().loadLabel(getPackageManager()).toString();
                    }
                }
                RemoteMessage.Notification notification4 = message.getNotification();
                String body = notification4 != null ? notification4.body : null;
                if (body == null) {
                    body = (String) payload.get("body");
                    // With no body from either source no notification is posted, though the
                    // pushReceived event has already gone out.
                    if (body == null) {
                        return;
                    }
                }
                int notificationId = NEXT_NOTIFICATION_ID.updateAndGet(new NextNotificationId());
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // With no launchable activity for the package there is nothing to open, so no
                // notification is shown.
                if (launchIntentForPackage != null) {
                    // CLEAR_TOP | SINGLE_TOP routes the tap to a running activity's onNewIntent
                    // instead of stacking a new one.
                    launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // MainActivity passes the tapping intent to FcmStore.readPayload in onCreate
                    // or onNewIntent, which is how this encoded payload returns to the app.
                    launchIntentForPackage.putExtra("timeline.fcm.notification", true);
                    launchIntentForPackage.putExtra("timeline.fcm.payload", FcmStore.encodeMap(payload));
                    // A per-notification request code keeps PendingIntents distinct.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "timeline_notifications");
                    builder.mNotification.icon = R.drawable.ic_notification;
                    builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
                    builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(body);
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.mBigText = NotificationCompat.Builder.limitCharSequenceLength(body);
                    builder.setStyle(style);
                    // PRIORITY_HIGH governs heads-up display only before API 26; from then on the
                    // channel's importance decides.
                    builder.mPriority = Notification.PRIORITY_HIGH;
                    builder.setAutoCancel(true);
                    builder.mContentIntent = contentIntent;
                    Notification built = builder.build();
                    NullChecks.checkNotNull(built, "build(...)");
                    // The permission is checked again immediately before posting, because notify
                    // on API 33 and above needs it.
                    if (Build.VERSION.SDK_INT < 33 ? true : checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                        NotificationManagerCompat manager = new NotificationManagerCompat(this);
                        BaseBundle extras = built.extras;
                        // When the built notification asks for the support side channel, it is
                        // queued to the shared SideChannelManager instead of being posted with
                        // notify, and any system notification with this id is cancelled.
                        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                            NotificationManagerCompat.NotifyTask sideChannelTask = new NotificationManagerCompat.NotifyTask(getPackageName(), notificationId, built);
                            // The lock guards the lazy creation of the one static
                            // SideChannelManager shared by all NotificationManagerCompat
                            // instances.
                            synchronized (NotificationManagerCompat.sLock) {
                                if (NotificationManagerCompat.sSideChannelManager == null) {
                                    NotificationManagerCompat.sSideChannelManager = new NotificationManagerCompat.SideChannelManager(getApplicationContext());
                                }
                                NotificationManagerCompat.sSideChannelManager.mHandler.obtainMessage(0, sideChannelTask).sendToTarget();
                            }
                            manager.mNotificationManager.cancel(null, notificationId);
                            return;
                        }
                        manager.mNotificationManager.notify(null, notificationId, built);
                    }
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        NullChecks.checkParameter(token, "token");
        // The new token is passed to FcmStore.saveToken. MainActivity.sendDeviceToken prefers a
        // cached token from preferences before asking Firebase.
        FcmStore.saveToken(this, token, true);
    }
}
