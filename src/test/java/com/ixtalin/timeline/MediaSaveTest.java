/*
 * Tests the media save channel against a local HTTP server whose paths cause specific failures.
 * /big declares an oversized body, /text is not an image, /empty has no body and /short is cut
 * short. /slow answers late and /missing returns 404. Each save asks the activity's download
 * bridge to fetch the URL and publish it to MediaStore. The reply is a content URI on success, or
 * media_save_failed with a message chosen by the kind of failure. It also covers the path below
 * API 29 that waits for storage permission, and cancellation when the activity is destroyed.
 */
package com.ixtalin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaSaveTest {
    static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The one expected message shared by the empty, short and slow cases.
     */
    static final String RETRY = "\u5a92\u4f53\u4e0b\u8f7d\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u8bd5\u3002";
    HttpServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and save reads the real port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /text is served as text/plain. Every other path, including /missing, claims
            // image/png.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/text") ? "text/plain" : "image/png");
            try (OutputStream body = exchange.getResponseBody()) {
                switch (path) {
                    // Declares a 300 MiB body but writes nothing. So the /big message, which
                    // differs from RETRY, can only come from the declared length.
                    case "/big" -> exchange.sendResponseHeaders(200, 300L * 1024 * 1024);
                    // A length of -1 sends the headers with no response body.
                    case "/empty" -> exchange.sendResponseHeaders(200, -1);
                    case "/short" -> {
                        // Declares 10 bytes but sends 4, giving a truncated download.
                        exchange.sendResponseHeaders(200, 10);
                        body.write(new byte[4]);
                    }
                    case "/missing" -> exchange.sendResponseHeaders(404, -1);
                    default -> {
                        if (path.equals("/slow")) {
                            // Sleeps for a second, well past the 200 ms timeout the failure test
                            // sets on the bridge.
                            sleep(1000);
                        }
                        exchange.sendResponseHeaders(200, 4);
                        body.write(new byte[] {1, 2, 3, 4});
                    }
                }
            }
        });
        // A cached pool lets a slow request run without holding up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // SDK_INT is a static field that belowApi29SaveWaitsForStoragePermission lowers, so it is
        // set back to 35 here so the change does not leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    Dart save(String path) {
        // A null path sends an empty map with no url, which is how the invalid-URL reply is
        // reached.
        Map arguments = path == null ? Map.of() : Map.of("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        return Dart.call(activity, "timeline/media", "save", arguments);
    }

    @Test
    public void saveDownloadsIntoMediaStore() {
        Dart reply = save("/image.png").await();
        assertTrue(reply.toString(), String.valueOf(reply.value).startsWith("content://media/external/images/media/"));
    }

    @Test
    public void eachFailureAnswersMediaSaveFailedWithItsMessage() {
        // Shortens the bridge timeout so /slow fails in about 200 ms instead of waiting for the
        // default.
        activity.mediaDownloadBridge.timeoutMs = 200;
        Map<String, String> expected = Map.of(
                "/big", "\u5a92\u4f53\u6587\u4ef6\u8fc7\u5927\uff0c\u65e0\u6cd5\u4fdd\u5b58\u3002",
                "/text", "\u5a92\u4f53\u683c\u5f0f\u4e0d\u53d7\u652f\u6301\u3002",
                "/empty", RETRY,
                "/short", RETRY,
                "/slow", RETRY,
                "/missing", "\u5a92\u4f53\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002");
        expected.forEach((path, message) -> {
            Dart reply = save(path).await();
            assertEquals(path, "media_save_failed", reply.code);
            assertEquals(path, message, reply.message);
        });
        // The missing url is rejected synchronously, so the code is read without await.
        assertEquals("media_save_invalid_url", save(null).code);
    }

    @Test
    public void mediaStoreThatInsertsNothingFailsThePublish() {
        // Any provider whose insert gives no row stands for a MediaStore that refuses the entry.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "media");
        assertEquals("\u5a92\u4f53\u4fdd\u5b58\u672a\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5\u3002", save("/image.png").await().message);
    }

    @Test
    public void belowApi29SaveWaitsForStoragePermission() {
        // Forces the code path for devices below API 29, where saving first needs the storage
        // permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Dart parked = save("/image.png");
        // The save pauses on a prompt with request code 9103, and the reply stays open.
        assertEquals(9103, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second save while one is waiting on the prompt is rejected at once.
        assertEquals("media_save_in_progress", save("/image.png").code);
        Dart.answerPermissions(activity, 9103, new String[] {WRITE_STORAGE}, new int[] {-1});
        assertEquals("media_save_permission_denied", parked.code);

        Dart interrupted = save("/image.png");
        // Empty name and result arrays, as delivered when the prompt is dismissed, also count as a
        // denial.
        Dart.answerPermissions(activity, 9103, new String[0], new int[0]);
        assertEquals("media_save_permission_denied", interrupted.code);

        Dart granted = save("/image.png");
        Dart.answerPermissions(activity, 9103, new String[] {WRITE_STORAGE}, new int[] {0});
        // Once the permission is granted, the paused download runs in the background, so the reply
        // must be awaited.
        assertTrue(granted.await().toString(), String.valueOf(granted.value).startsWith("content://media/"));

        Dart destroyed = save("/image.png");
        assertFalse(destroyed.answered);
        // Destroying the activity answers the paused save with an error and shuts down the
        // bridge's executor.
        controller.pause().stop().destroy();
        assertEquals("media_save_activity_destroyed", destroyed.code);
        assertTrue(((ThreadPoolExecutor) activity.mediaDownloadBridge.executor).isShutdown());
    }
}
