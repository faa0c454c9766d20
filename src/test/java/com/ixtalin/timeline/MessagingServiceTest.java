/*
 * Tests how the messaging service turns a push into a posted notification. It checks the channel,
 * small icon, title and body choice, auto-cancel, and a content intent that opens the main
 * activity carrying the payload. Notification permission is granted per test. Without it nothing
 * is posted, but the event is still stored for Dart. It also checks that the notification id
 * generator never goes negative.
 */
package com.ixtalin.timeline;

import static com.ixtalin.timeline.MainActivityTest.prefs;
import static com.ixtalin.timeline.MainActivityTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import bridge.notifications.FcmStore;
import bridge.notifications.NextNotificationId;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    TimelineFirebaseMessagingService service;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Clears the static interceptor, so push events are stored and not passed to an
        // interceptor left over from another test.
        FcmStore.eventInterceptor = null;
        service = Robolectric.setupService(TimelineFirebaseMessagingService.class);
        notifications = shadowOf(service.getSystemService(NotificationManager.class));
    }

    static void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.POST_NOTIFICATIONS);
    }

    @Test
    public void pushShowsNotificationThatOpensTheApp() {
        allowNotifications();
        service.onMessageReceived(push("postId", "5", "gcm.notification.title", "Title", "gcm.notification.body", "Body"));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("timeline_notifications", shown.getChannelId());
        assertEquals(0x7f070073, shown.getSmallIcon().getResId());
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is checked through the big-text extra, so the notification uses an expanded
        // text style.
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // readPayload decodes the tap intent's extras. The notification title and body are merged
        // into the payload next to postId.
        assertEquals(Map.of("postId", "5", "title", "Title", "body", "Body"), FcmStore.readPayload(opened));
    }

    @Test
    public void titleAndBodyFallBackToDataThenAppLabel() {
        allowNotifications();
        // Three pushes: a body with no title, a data title with a body, and a title with no body.
        service.onMessageReceived(push("body", "data body"));
        service.onMessageReceived(push("title", "data title", "body", "b"));
        service.onMessageReceived(push("title", "no body"));
        Map<String, String> shown = new HashMap<>();
        for (Notification notification : notifications.getAllNotifications()) {
            shown.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // The first push falls back to the app label as its title. The third is missing, so a push
        // with no body posts nothing.
        assertEquals(Map.of("Timeline", "data body", "data title", "b"), shown);
        // The two notifications have different ids, so the second does not replace the first.
        assertNotEquals(notifications.getActiveNotifications()[0].getId(), notifications.getActiveNotifications()[1].getId());
    }

    @Test
    public void withoutPermissionNothingIsPostedButTheEventIsKept() {
        service.onMessageReceived(push("postId", "6", "body", "b"));
        assertEquals(0, notifications.size());
        // No notification is posted, but the event still reaches the preferences asynchronously.
        Dart.until(() -> prefs().contains("pending_push_received"));
    }

    @Test
    public void notificationIdsStayNonNegative() {
        // The next id after Integer.MAX_VALUE wraps to 0, not to a negative number.
        assertEquals(0, new NextNotificationId().applyAsInt(Integer.MAX_VALUE));
    }
}
