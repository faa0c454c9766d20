/*
 * Handles method-channel calls for two channels, chosen by kind: kind 0 saves media from a URL,
 * and any other kind handles push registration and returns the notification stored as the initial
 * one. When a runtime permission is missing, the MethodResult is stored on the activity and a
 * permission request is started, and the call is not answered here. Only one stored request per
 * feature is allowed at a time; a second call gets an in-progress error. Unknown methods get
 * notImplemented.
 */
package bridge.notifications;

import bridge.media.MediaDownloadBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import apps.AppRegistry;

import checks.NullChecks;

import com.ixtalin.timeline.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import channel.MethodCall;
import channel.MethodResult;

import handlers.CallHandler;

public final class PluginMethodHandler implements CallHandler {
    public final int kind;
    public final MainActivity activity;

    public PluginMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        // Stays null unless a stored initial notification is found; a null success reply means
        // there is none.
        Map arguments = null;
        switch(this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                NullChecks.checkParameter(call, "call");
                if (NullChecks.areEqual(call.method, "save")) {
                    String url = (String)call.argument("url");
                    // A missing url argument is rejected before any permission check or bridge
                    // lookup.
                    if (url == null) {
                        result.error("media_save_invalid_url", "\u5a92\u4f53\u5730\u5740\u65e0\u6548\uff0c\u65e0\u6cd5\u4fdd\u5b58\u3002", null);
                    } else {
                        MediaDownloadBridge bridge = activity.mediaDownloadBridge;
                        // A bridge that was never set is handled by throwUninitialized instead of
                        // producing a save error reply.
                        if (bridge == null) {
                            NullChecks.throwUninitialized("mediaDownloadBridge");
                            throw null;
                        }

                        // Below API 29 saving needs the write-storage permission; from API 29 on,
                        // or once that permission is granted, the save starts at once.
                        if (Build.VERSION.SDK_INT < 29 && bridge.context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            if (activity.pendingMediaCallback != null) {
                                // A stored request already exists, so this call is refused instead
                                // of replacing the stored result.
                                result.error("media_save_in_progress", "\u5a92\u4f53\u4fdd\u5b58\u6b63\u5728\u8fdb\u884c\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002", null);
                            } else {
                                // The URL and the result are stored on the activity before the
                                // request is made; the storage request code keeps this request
                                // apart from the notification permission request.
                                activity.pendingMediaPath = url;
                                activity.pendingMediaCallback = result;
                                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, activity.storageRequestCode);
                            }
                        } else {
                            MediaDownloadBridge downloadBridge = activity.mediaDownloadBridge;
                            if (downloadBridge == null) {
                                NullChecks.throwUninitialized("mediaDownloadBridge");
                                throw null;
                            }

                            downloadBridge.save(url, result);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                break;
            }
            default: {
                MainActivity activity = this.activity;
                NullChecks.checkParameter(call, "call");
                String method = call.method;
                if (NullChecks.areEqual(method, "registerForRemoteNotifications")) {
                    // Attaches the store to the activity's event sender before any check, so this
                    // happens even when registration then fails.
                    FcmStore.attach(activity, activity.dartEventSender);

                    ArrayList apps;
                    // Copies the registered app instances under their lock, so the emptiness test
                    // below works on a snapshot.
                    synchronized(AppRegistry.LOCK) {
                        apps = new ArrayList<>(AppRegistry.INSTANCES.values());
                    }

                    // With no registered app instance, the call fails at once with a
                    // not-configured error.
                    if (apps.isEmpty()) {
                        result.error("fcm_not_configured", "Firebase is not configured for this Android build.", null);
                    } else if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        if (activity.pendingNotificationCallback != null) {
                            result.error("fcm_registration_in_progress", "FCM registration is already in progress.", null);
                        } else {
                            activity.pendingNotificationCallback = result;
                            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, activity.notificationRequestCode);
                        }
                    } else {
                        activity.sendDeviceToken(result);
                    }
                } else if (NullChecks.areEqual(method, "getInitialNotification")) {
                    // The activity is checked under the name context because it serves as the
                    // preferences context.
                    NullChecks.checkParameter(activity, "context");
                    synchronized(FcmStore.LOCK) {
                        SharedPreferences preferences = activity.getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE);
                        String stored = preferences.getString("initial_notification", null);
                        // The stored notification is removed as it is read, under FcmStore.LOCK,
                        // so through this path it is returned at most once; a second call gets
                        // null.
                        if (stored != null) {
                            preferences.edit().remove("initial_notification").commit();
                            arguments = FcmStore.decodeMap(stored);
                        }
                    }

                    // Replies first, then attaches the store to the event sender.
                    result.success(arguments);
                    FcmStore.attach(activity, activity.dartEventSender);
                } else {
                    result.notImplemented();
                }
            }
        }

    }
}
