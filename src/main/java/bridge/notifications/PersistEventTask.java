/*
 * Stores a notification event in the timeline_fcm shared preferences under the given key, unless a
 * registered interceptor takes it first. With no limit, the key holds only the latest payload.
 * With a limit, the key holds a list of payloads cut down to that many of the newest entries. Runs
 * as a producer and returns the unit value.
 */
package bridge.notifications;

import functions.BinaryFunction;
import functions.Producer;

import android.content.Context;
import android.content.SharedPreferences;

import collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;

import unit.UnitValue;

public final class PersistEventTask implements Producer {
    public final String method;
    public final Map payload;
    public final Context context;
    public final String prefsKey;
    public final Integer limit;

    public PersistEventTask(Context context, Integer limit, String method, String prefsKey, Map payload) {
        this.method = method;
        this.payload = payload;
        this.context = context;
        this.prefsKey = prefsKey;
        this.limit = limit;
    }

    @Override
    public final Object call() {
        BinaryFunction interceptor = FcmStore.eventInterceptor;
        Object result;
        // An interceptor that returns true takes the event and nothing is written; one that
        // returns false lets the event be stored.
        if (interceptor != null && ((Boolean)interceptor.handle(this.method, this.payload)).booleanValue()) {
            result = UnitValue.INSTANCE;
            return result;
        } else {
            // Holds FcmStore.LOCK across the read, the append and the commit, so appends made
            // through this task do not overwrite each other's lists.
            synchronized(FcmStore.LOCK) {
                SharedPreferences preferences = this.context.getSharedPreferences("timeline_fcm", Context.MODE_PRIVATE);
                String encoded;
                if (this.limit == null) {
                    encoded = FcmStore.encodeMap(this.payload);
                } else {
                    ArrayList pending = CollectionUtils.toMutableList(FcmStore.decodeList(preferences.getString(this.prefsKey, null)));
                    pending.add(this.payload);
                    // Example: with limit 3 and stored [a, b, c], adding d gives [a, b, c, d], and
                    // takeLast keeps [b, c, d].
                    encoded = FcmStore.encodeList(CollectionUtils.takeLast(this.limit, pending));
                }

                // commit writes synchronously, so the value is on disk before the lock is
                // released.
                preferences.edit().putString(this.prefsKey, encoded).commit();
                result = UnitValue.INSTANCE;
            }

            return result;
        }
    }
}
