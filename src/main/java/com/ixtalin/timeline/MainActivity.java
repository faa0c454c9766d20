/*
 * Hosts the Flutter UI and connects it to native media saving and Firebase push messaging.
 * configureFlutterEngine builds the two media bridges and registers a handler on the
 * "timeline/media" and "timeline/notifications" channels; the permission callback and onDestroy
 * later read those bridges and the pending-callback fields. A notification payload on a cold
 * launch is stored in the "timeline_fcm" preferences, while one reaching a running activity
 * through onNewIntent is forwarded as a "notificationOpened" event. sendDeviceToken answers a Dart
 * call with a cached or freshly fetched FCM token.
 */
package com.ixtalin.timeline;

import bridge.media.MediaDownloadBridge;
import bridge.media.MediaSaveBridge;

import bridge.notifications.BridgeTask;
import bridge.notifications.FcmStore;
import bridge.notifications.PluginMethodHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.TokenRequest;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import channel.MethodChannel;
import channel.MethodResult;

import checks.NullChecks;

import engine.FlutterEngine;

import io.flutter.embedding.android.FlutterActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import text.Strings;

public final class MainActivity extends FlutterActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * onRequestPermissionsResult matches these request codes to decide which pending callback a
     * result belongs to.
     */
    public final int notificationRequestCode = 9102;
    public final int storageRequestCode = 9103;
    /**
     * Each pending field holds one outstanding request until its permission result arrives. It is
     * cleared before being answered, and onDestroy fails any media request still waiting.
     */
    public MethodResult pendingNotificationCallback;
    public String pendingMediaPath;
    public MethodResult pendingMediaCallback;
    public MediaSaveBridge mediaSaveBridge;
    public MediaDownloadBridge mediaDownloadBridge;
    public final DartEventSender dartEventSender = new DartEventSender(1, this);

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        NullChecks.checkParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        this.mediaSaveBridge = new MediaSaveBridge(this);
        // The download bridge takes the save bridge, so the save bridge is built first.
        this.mediaDownloadBridge = new MediaDownloadBridge(this, this.mediaSaveBridge);
        new MethodChannel(flutterEngine, "timeline/media").setMethodCallHandler(new PluginMethodHandler(this, 0));
        new MethodChannel(flutterEngine, "timeline/notifications").setMethodCallHandler(new PluginMethodHandler(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading this static field forces TimelineFirebaseMessagingService to initialize, which
        // seeds its notification-id counter.
        AtomicInteger notificationIds = TimelineFirebaseMessagingService.NEXT_NOTIFICATION_ID;
        NotificationChannels.create(this);
        // A non-null bundle means the activity is being recreated, so the launch payload was
        // already stored and is not written again.
        if (savedInstanceState == null) {
            Map inputData = FcmStore.readPayload(getIntent());
            if (inputData != null) {
                // commit() writes synchronously, so the stored payload exists by the time onCreate
                // returns. The write is serialised on FcmStore.LOCK.
                synchronized (FcmStore.LOCK) {
                    SharedPreferences prefs = getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE);
                    prefs.edit().putString("initial_notification", FcmStore.encodeMap(inputData)).commit();
                }
                return;
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        NullChecks.checkParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        Map inputData = FcmStore.readPayload(intent);
        if (inputData != null) {
            Context applicationContext = getApplicationContext();
            NullChecks.checkNotNull(applicationContext, "getApplicationContext(...)");
            // A tapped notification reaches a running activity here because the service launches
            // it with CLEAR_TOP and SINGLE_TOP. Unlike onCreate, this path hands the payload to
            // FcmStore.deliverEvent instead of storing it under initial_notification.
            FcmStore.deliverEvent(applicationContext, 100, "notificationOpened", "pending_notification_opened", inputData);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NullChecks.checkParameter(permissions, "permissions");
        NullChecks.checkParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.storageRequestCode) {
            String path = this.pendingMediaPath;
            MethodResult result = this.pendingMediaCallback;
            // Both pending fields are cleared before the result is delivered, so a later
            // permission result cannot answer the same callback twice.
            this.pendingMediaPath = null;
            this.pendingMediaCallback = null;
            // Without both a path and a callback there is nothing to answer, and the permission
            // result is ignored.
            if (path != null && result != null) {
                // An interrupted request yields an empty array. That case is treated as denied.
                Integer firstOrNull = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
                if (firstOrNull != null && firstOrNull.intValue() == PackageManager.PERMISSION_GRANTED) {
                    MediaDownloadBridge downloadBridge = this.mediaDownloadBridge;
                    if (downloadBridge != null) {
                        downloadBridge.save(path, result);
                        return;
                    } else {
                        // mediaDownloadBridge is assigned in configureFlutterEngine, so null here
                        // means that method has not run for this activity.
                        NullChecks.throwUninitialized("mediaDownloadBridge");
                        throw null;
                    }
                } else {
                    result.error("media_save_permission_denied", "\u9700\u8981\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4fdd\u5b58\u5a92\u4f53\u3002", null);
                    return;
                }
            }
            return;
        }
        // The grant outcome is not inspected: the token is sent whether or not notification
        // permission was given.
        if (requestCode == this.notificationRequestCode) {
            MethodResult pending = this.pendingNotificationCallback;
            if (pending != null) {
                this.pendingNotificationCallback = null;
                sendDeviceToken(pending);
            }
        }
    }

    @Override
    public final void onDestroy() {
        MethodResult pendingMedia = this.pendingMediaCallback;
        if (pendingMedia != null) {
            this.pendingMediaCallback = null;
            this.pendingMediaPath = null;
            pendingMedia.error("media_save_activity_destroyed", "\u9875\u9762\u5df2\u5173\u95ed\uff0c\u5a92\u4f53\u4fdd\u5b58\u5df2\u53d6\u6d88\u3002", null);
        }
        MediaDownloadBridge downloadBridge = this.mediaDownloadBridge;
        if (downloadBridge != null) {
            // shutdownNow interrupts running downloads and drops queued ones. The cast requires
            // the bridge's executor to be a ThreadPoolExecutor.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) downloadBridge.executor;
            pool.shutdownNow();
        }
        super.onDestroy();
    }

    public final void sendDeviceToken(final MethodResult result) {
        SharedPreferences prefs = getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE);
        String savedToken = prefs.getString("fcm_token", null);
        if (savedToken != null) {
            // A blank cached token, such as "  ", counts as absent and falls through to a Firebase
            // fetch.
            if (Strings.isBlank(savedToken)) {
                savedToken = null;
            }
            if (savedToken != null) {
                result.success(buildTokenParams(savedToken));
                return;
            }
        }
        // No usable cached token: ask Firebase for one.
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        TaskCompletionSource source = new TaskCompletionSource();
        // The token request runs on the messaging instance's init executor and completes the
        // source's task, whose listeners are attached below.
        instance.initExecutor.execute(new TokenRequest(9, instance, source));
        Task task = source.task;
        BridgeTask tokenHandler = new BridgeTask(0, result, this);
        TokenListener successListener = new TokenListener(26, tokenHandler);
        // Both listeners run on the main thread. Success goes through BridgeTask, which also holds
        // this activity, while failure is given the result directly.
        Executor executor = TaskExecutors.MAIN_THREAD;
        task.addOnSuccessListener(executor, successListener);
        task.addOnFailureListener(executor, new TokenListener(27, result));
    }

    public final Map buildTokenParams(String token) {
        // The same token is returned under both "deviceToken" and "token", with the package name
        // as applicationId and a fixed "production" environment.
        Pair[] params = new Pair[4];
        params[0] = new Pair("deviceToken", token);
        params[1] = new Pair("token", token);
        String packageName = getPackageName();
        params[2] = new Pair("applicationId", packageName);
        params[3] = new Pair("environment", "production");
        return MapsKt.mapOf(params);
    }
}
