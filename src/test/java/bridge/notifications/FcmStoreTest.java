/*
 * Tests how events are stored and handed over in the "timeline_fcm" shared preferences. While no
 * interceptor is attached, each event kind is kept under its own pending key. Attaching an
 * interceptor replays what was stored and removes those keys. The persist helper runs a
 * PersistEventTask on the calling thread, so its result can be read at once. deliverEvent hands
 * its work to a background executor, so tests that use it must poll with awaitStored.
 * FcmStore.eventInterceptor is static state shared by every test, which is why detach clears it
 * after each one.
 */
package bridge.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the store writes to, so tests can inspect the raw pending
     * keys and the saved token.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("timeline_fcm", 0);

    @After
    public void detach() {
        // The interceptor is a static field, so without this reset an interceptor attached in one
        // test would receive the events of the next.
        FcmStore.eventInterceptor = null;
    }

    /**
     * Wrapping the task in DispatchRunnable and calling run directly keeps the write synchronous.
     * A null limit stores a single map in place of a list, as
     * limitKeepsTheNewestAndNoLimitKeepsTheLatest shows.
     */
    private void persist(Integer limit, String method, String prefsKey, Map payload) {
        new DispatchRunnable(0, new PersistEventTask(context, limit, method, prefsKey, payload)).run();
    }

    // deliverEvent's executor runs in order, so the last event's key showing up means all are stored.
    private void awaitStored(String prefsKey) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, so it gives up after about five seconds and
        // lets the assertion fail.
        for (int i = 0; i < 500 && !prefs.contains(prefsKey); i++) {
            Thread.sleep(10);
        }
        assertTrue(prefs.contains(prefsKey));
    }

    @Test
    public void eventsStoredWhileDetachedAreHandedOverOnAttach() throws InterruptedException {
        FcmStore.deliverEvent(context, 10, "notificationOpened", "pending_notification_opened", Map.of("id", "o1"));
        FcmStore.deliverEvent(context, 10, "pushReceived", "pending_push_received", Map.of("id", "p1"));
        FcmStore.deliverEvent(context, 10, "pushReceived", "pending_push_received", Map.of("id", "p2"));
        // Passing true also queues a tokenRefreshed event, and that event is delivered last. This
        // is why the wait below is on pending_token_refreshed.
        FcmStore.saveToken(context, "t1", true);
        awaitStored("pending_token_refreshed");
        assertEquals("t1", prefs.getString("fcm_token", null));

        List<PendingEvent> events = new ArrayList<>();
        FcmStore.attach(context, (method, payload) -> events.add(new PendingEvent((String) method, (Map) payload)));
        // The three events delivered plus the token event make four. The replay order differs from
        // the arrival order (o1, p1, p2, token): the token comes first, then the pushes in their
        // delivery order, then the opened notification.
        assertEquals(4, events.size());
        assertEquals("tokenRefreshed", events.get(0).method);
        assertEquals("t1", events.get(0).payload.get("token"));
        assertEquals(List.of(new PendingEvent("pushReceived", Map.of("id", "p1")),
                new PendingEvent("pushReceived", Map.of("id", "p2")),
                new PendingEvent("notificationOpened", Map.of("id", "o1"))), events.subList(1, 4));
        // After the replay only the saved token is left, so every pending key was removed.
        assertEquals(Set.of("fcm_token"), prefs.getAll().keySet());

        // Once attached, an interceptor answering true takes new events and nothing is stored.
        CountDownLatch handled = new CountDownLatch(1);
        FcmStore.attach(context, (method, payload) -> {
            handled.countDown();
            return true;
        });
        // With an interceptor that answers true, the event goes to it from the executor thread, so
        // the latch wait below is what proves delivery.
        FcmStore.deliverEvent(context, 10, "pushReceived", "pending_push_received", Map.of("id", "p3"));
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertFalse(prefs.contains("pending_push_received"));
    }

    @Test
    public void limitKeepsTheNewestAndNoLimitKeepsTheLatest() {
        for (int i = 1; i <= 4; i++) {
            // With a limit of 3, the fourth push pushes out the oldest one: p1, p2, p3, p4 leaves
            // p2, p3, p4.
            persist(3, "pushReceived", "pending_push_received", Map.of("id", "p" + i));
        }
        assertEquals(List.of(Map.of("id", "p2"), Map.of("id", "p3"), Map.of("id", "p4")),
                FcmStore.decodeList(prefs.getString("pending_push_received", null)));

        // With no limit the key holds one map, read back with decodeMap, and the second token
        // overwrites the first.
        persist(null, "tokenRefreshed", "pending_token_refreshed", Map.of("token", "a"));
        persist(null, "tokenRefreshed", "pending_token_refreshed", Map.of("token", "b"));
        assertEquals(Map.of("token", "b"), FcmStore.decodeMap(prefs.getString("pending_token_refreshed", null)));
    }

    @Test
    public void interceptorAnsweringFalseLeavesEventsStored() {
        persist(3, "pushReceived", "pending_push_received", Map.of("id", "p1"));
        List<Object> seen = new ArrayList<>();
        // List.add returns true, so this interceptor answers false. It sees p1 when it is replayed
        // on attach and p2 when p2 is persisted, yet both stay stored.
        FcmStore.attach(context, (method, payload) -> !seen.add(payload));
        persist(3, "pushReceived", "pending_push_received", Map.of("id", "p2"));
        assertEquals(List.of(Map.of("id", "p1"), Map.of("id", "p2")), seen);
        assertEquals(List.of(Map.of("id", "p1"), Map.of("id", "p2")),
                FcmStore.decodeList(prefs.getString("pending_push_received", null)));
        // Only the push key was written, so the other pending keys stay absent.
        assertNull(prefs.getString("pending_notification_opened", null));
    }
}
