/*
 * Persists FCM state as JSON strings in the timeline_fcm SharedPreferences file. It keeps the
 * token under fcm_token and, for Dart, one pending token event plus lists of pending pushReceived
 * and notificationOpened payloads. New events go through deliverEvent to a one-thread executor, so
 * they are handled in the order they were submitted. attach installs the interceptor and replays
 * what was stored, all under LOCK, and saveToken also takes LOCK for its write.
 */
package bridge.notifications;

import functions.BinaryFunction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the token and the events that Dart has not taken yet in prefs timeline_fcm, and hands
 * events to the interceptor once one is attached.
 */
public final class FcmStore {
    /**
     * Guards the prefs write in saveToken and the whole replay in attach, so a token write waits
     * until a running replay has committed.
     */
    public static final Object LOCK = new Object();
    public static volatile BinaryFunction eventInterceptor;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private FcmStore() {}

    public static String encodeMap(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * Malformed JSON surfaces as an unchecked IllegalArgumentException instead of the checked
     * JSONException.
     */
    public static Map decodeMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encodeList(List maps) {
        JSONArray array = new JSONArray();
        for (Object map : maps) {
            array.put(new JSONObject((Map) map));
        }
        return array.toString();
    }

    /**
     * A null string, as returned for a missing prefs key, gives an empty list instead of an error.
     */
    public static List decodeList(String json) {
        List maps = new ArrayList();
        if (json == null) {
            return maps;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                maps.add(toMap(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return maps;
    }

    private static Map toMap(JSONObject object) {
        Map map = new LinkedHashMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A JSON null becomes a Java null; nested objects and arrays stay as the org.json
            // values that opt returns.
            map.put(key, object.isNull(key) ? null : object.opt(key));
        }
        return map;
    }

    /** The payload of a notification tap, or null when the intent is not one. */
    public static Map readPayload(Intent intent) {
        // The boolean marker extra and the payload string are both required, and a malformed
        // payload throws from decodeMap.
        if (intent == null || !intent.getBooleanExtra("timeline.fcm.notification", false)) {
            return null;
        }
        String json = intent.getStringExtra("timeline.fcm.payload");
        return json == null ? null : decodeMap(json);
    }

    public static void deliverEvent(Context context, Integer limit, String method, String prefsKey, Map payload) {
        // Kind 0 wraps the PersistEventTask; for a token refresh, limit is null and the key is
        // pending_token_refreshed, the same key attach reads back.
        EXECUTOR.execute(new DispatchRunnable(0, new PersistEventTask(context, limit, method, prefsKey, payload)));
    }

    public static void saveToken(Context context, String token, boolean notify) {
        synchronized (LOCK) {
            // commit is used instead of apply, so the token is on disk before LOCK is released.
            context.getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE).edit().putString("fcm_token", token).commit();
        }
        if (notify) {
            Map payload = new LinkedHashMap();
            payload.put("deviceToken", token);
            payload.put("token", token);
            payload.put("applicationId", context.getPackageName());
            payload.put("environment", "production");
            deliverEvent(context, null, "tokenRefreshed", "pending_token_refreshed", payload);
        }
    }

    /** Sets the interceptor and hands it the stored events, oldest first; handled ones are removed. */
    public static void attach(Context context, BinaryFunction interceptor) {
        synchronized (LOCK) {
            eventInterceptor = interceptor;
            SharedPreferences prefs = context.getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String token = prefs.getString("pending_token_refreshed", null);
            // The token event is a single map, not a list, and is removed only when the
            // interceptor answers true; a refused event stays for the next attach.
            if (token != null && handOver(interceptor, new PendingEvent("tokenRefreshed", decodeMap(token)))) {
                editor.remove("pending_token_refreshed");
            }
            String[][] lists = {{"pushReceived", "pending_push_received"}, {"notificationOpened", "pending_notification_opened"}};
            for (String[] list : lists) {
                List left = new ArrayList();
                // Example: if A, B and C are stored and only B is refused, [B] is written back; if
                // all three are handed over, the key is removed.
                for (Object payload : decodeList(prefs.getString(list[1], null))) {
                    if (!handOver(interceptor, new PendingEvent(list[0], (Map) payload))) {
                        left.add(payload);
                    }
                }
                if (left.isEmpty()) {
                    editor.remove(list[1]);
                } else {
                    editor.putString(list[1], encodeList(left));
                }
            }
            // All removals and rewrites go into one commit, made after every event has been
            // offered.
            editor.commit();
        }
    }

    private static boolean handOver(BinaryFunction interceptor, PendingEvent event) {
        return ((Boolean) interceptor.handle(event.method, event.payload)).booleanValue();
    }
}
