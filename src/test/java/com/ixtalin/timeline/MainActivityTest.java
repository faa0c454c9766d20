/*
 * Robolectric tests for the main activity's notification and media channels. They cover
 * notification-channel creation, reading the initial notification from a tap intent, and FCM
 * registration with its permission prompt and token lookup. They also cover whether push, tap and
 * token events reach Dart at once or wait in shared preferences. Static registries are cleared
 * before each test so every test starts like a fresh process. Shared helpers build tap intents and
 * RemoteMessages, launch the activity, register the Firebase init provider and open the
 * preferences. Other tests reuse these helpers.
 */
package com.ixtalin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import apps.AppRegistry;

import bridge.notifications.FcmStore;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import engine.FlutterEngine.DartCall;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String NOTIFICATIONS = "timeline/notifications";
    static final String REGISTER = "registerForRemoteNotifications";
    static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    @Before
    public void freshProcess() {
        // These are static, so without clearing them an app instance, a token or an injected
        // failure from one test would carry into the next.
        AppRegistry.INSTANCES.clear();
        FirebaseMessaging.store.tokens.clear();
        FirebaseMessaging.store.failure = null;
        FcmStore.eventInterceptor = null;
    }

    static Intent tap(Map payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The payload is encoded with FcmStore.encodeMap, so the flag and payload extras have the
        // same form the app reads from a notification tap.
        return intent.putExtra("timeline.fcm.notification", true).putExtra("timeline.fcm.payload", FcmStore.encodeMap(payload));
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void firebaseConfigured(boolean notificationsAllowed) {
        // Creating this provider sets up the default Firebase app. Without it, registration
        // answers fcm_not_configured, as registrationWithoutFirebaseAppIsNotConfigured shows.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ixtalin.timeline.firebaseinitprovider");
        if (notificationsAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("timeline_fcm", 0);
    }

    @Test
    public void launchCreatesChannelBridgesAndHandlers() {
        MainActivity activity = launch();
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("timeline_notifications"));
        assertNotNull(activity.mediaSaveBridge);
        assertNotNull(activity.mediaDownloadBridge);
        // Unknown methods on either channel answer notImplemented synchronously.
        assertEquals("notImplemented", Dart.call(activity, "timeline/media", "other", null).code);
        assertEquals("notImplemented", Dart.call(activity, NOTIFICATIONS, "other", null).code);
    }

    @Test
    public void coldStartTapIsTheInitialNotificationOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap(Map.of("postId", "7"))).setup();
        // The first call takes the tap payload. The second and the call after recreate both get
        // null, so the payload is used once and is not read again from the launch intent.
        assertEquals(Map.of("postId", "7"), Dart.call(controller.get(), NOTIFICATIONS, "getInitialNotification", null).value);
        assertNull(Dart.call(controller.get(), NOTIFICATIONS, "getInitialNotification", null).value);
        controller.recreate();
        assertNull(Dart.call(controller.get(), NOTIFICATIONS, "getInitialNotification", null).value);
    }

    @Test
    public void registrationWithoutFirebaseAppIsNotConfigured() {
        assertEquals("fcm_not_configured", Dart.call(launch(), NOTIFICATIONS, REGISTER, null).code);
    }

    @Test
    public void registrationAsksForNotificationPermissionThenSendsNewToken() {
        firebaseConfigured(false);
        MainActivity activity = launch();
        Dart first = Dart.call(activity, NOTIFICATIONS, REGISTER, null);
        // Registration pauses on a prompt with request code 9102, and the first reply stays open
        // until that prompt is answered.
        assertEquals(9102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second register call while the first is still waiting is rejected at once, not queued.
        assertEquals("fcm_registration_in_progress", Dart.call(activity, NOTIFICATIONS, REGISTER, null).code);
        assertFalse(first.answered);
        // The permission is denied here (-1), yet the token is still fetched and returned.
        Dart.answerPermissions(activity, 9102, new String[] {POST_NOTIFICATIONS}, new int[] {-1});
        Object tokenParams = first.await().value;
        String token = FirebaseMessaging.store.tokens.get("[DEFAULT]");
        // The token appears under both deviceToken and token, next to the package name and a fixed
        // "production" environment.
        assertEquals(Map.of("deviceToken", token, "token", token, "applicationId", "com.ixtalin.timeline", "environment", "production"), tokenParams);
        assertEquals(token, prefs().getString("fcm_token", null));
    }

    @Test
    public void registrationUsesSavedTokenUnlessBlank() {
        firebaseConfigured(true);
        // commit writes synchronously, so the saved token is in place before the activity reads
        // it.
        prefs().edit().putString("fcm_token", "saved").commit();
        // A saved, non-blank token is answered without await, because the reply comes from the
        // stored value.
        Dart saved = Dart.call(launch(), NOTIFICATIONS, REGISTER, null);
        assertEquals("saved", ((Map) saved.value).get("token"));

        // A blank saved token is ignored and a fresh token is fetched. That token is blank as
        // well, so registration fails and the blank saved value is left unchanged.
        prefs().edit().putString("fcm_token", " ").commit();
        FirebaseMessaging.store.tokens.put("[DEFAULT]", "  ");
        Dart blank = Dart.call(launch(), NOTIFICATIONS, REGISTER, null).await();
        assertEquals("fcm_registration_failed", blank.code);
        assertEquals(" ", prefs().getString("fcm_token", null));
    }

    @Test
    public void failedTokenTaskGivesItsMessage() {
        firebaseConfigured(true);
        // The injected failure makes the token task fail, and its exception message becomes the
        // error message.
        FirebaseMessaging.store.failure = new IOException("SERVICE_NOT_AVAILABLE");
        Dart failed = Dart.call(launch(), NOTIFICATIONS, REGISTER, null).await();
        assertEquals("fcm_registration_failed", failed.code);
        assertEquals("SERVICE_NOT_AVAILABLE", failed.message);
    }

    static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key and value pairs. An odd count makes the last key read past
        // the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void eventsGoToDartWhileAttached() {
        MainActivity activity = launch();
        // Calling a notification method first lets the activity take later events. Without such a
        // call they are stored, as eventsAreStoredUntilDartRegisters shows.
        Dart.call(activity, NOTIFICATIONS, "getInitialNotification", null);
        List<DartCall> sent = activity.getFlutterEngine().sentToDart;
        activity.onNewIntent(tap(Map.of("postId", "1")));
        // The event reaches the engine asynchronously, so the test runs the looper until the first
        // call is recorded.
        Dart.until(() -> sent.size() == 1);
        assertEquals(new DartCall(NOTIFICATIONS, "notificationOpened", Map.of("postId", "1")), sent.get(0));

        TimelineFirebaseMessagingService service = Robolectric.setupService(TimelineFirebaseMessagingService.class);
        service.onMessageReceived(push("postId", "2", "title", "data title", "google.message_id", "m1", "from", "sender", "gcm.notification.title", "T", "gcm.notification.body", "B"));
        Dart.until(() -> sent.size() == 2);
        // Data keys are passed through and google.message_id becomes fcmMessageId. from and the
        // notification title are left out, and the data title wins over the notification title
        // "T". The notification body "B" fills the missing body.
        assertEquals(Map.of("postId", "2", "title", "data title", "fcmMessageId", "m1", "body", "B"), sent.get(1).arguments());

        service.onNewToken("fresh");
        Dart.until(() -> sent.size() == 3);
        assertEquals("tokenRefreshed", sent.get(2).method());
        assertEquals("fresh", prefs().getString("fcm_token", null));
    }

    @Test
    public void eventsAreStoredUntilDartRegisters() {
        MainActivity activity = launch();
        TimelineFirebaseMessagingService service = Robolectric.setupService(TimelineFirebaseMessagingService.class);
        service.onMessageReceived(push("postId", "3"));
        service.onNewToken("fresh");
        // Both events must be stored before registering, otherwise the replay below could miss
        // one.
        Dart.until(() -> prefs().contains("pending_push_received") && prefs().contains("pending_token_refreshed"));
        Dart.call(activity, NOTIFICATIONS, REGISTER, null);
        List<DartCall> sent = activity.getFlutterEngine().sentToDart;
        Dart.until(() -> sent.size() == 2);
        // The stored token is replayed before the stored push, the same order FcmStoreTest checks.
        assertEquals("tokenRefreshed", sent.get(0).method());
        assertEquals(Map.of("postId", "3"), sent.get(1).arguments());
        // After the replay, the push's pending key has been removed.
        assertFalse(prefs().contains("pending_push_received"));
    }

    @Test
    public void destroyedActivityLeavesEventsStored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dart.call(controller.get(), NOTIFICATIONS, "getInitialNotification", null);
        // After destroy the activity no longer takes events, so the push is stored and the engine
        // records nothing.
        controller.pause().stop().destroy();
        Robolectric.setupService(TimelineFirebaseMessagingService.class).onMessageReceived(push("postId", "4"));
        Dart.until(() -> prefs().contains("pending_push_received"));
        assertTrue(controller.get().getFlutterEngine().sentToDart.isEmpty());
    }
}
