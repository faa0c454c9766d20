/*
 * Plays the Dart side of a method channel. call sends a MethodCall into the activity's engine with
 * a new Dart instance as the result, and the three result callbacks record the outcome on that
 * instance. Some handlers answer later from worker threads or posted main-looper work, so await
 * and until spin the main looper until a condition holds. answerPermissions feeds a permission
 * result back through the activity's own dispatch method.
 */
package com.ixtalin.timeline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import channel.MethodCall;
import channel.MethodResult;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plays the Dart side: calls a channel through the Flutter stand-in and records the reply. */
final class Dart implements MethodResult {
    /**
     * Each of the three callbacks sets this flag, so tests read value, code or message only once
     * it is true.
     */
    boolean answered;
    Object value;
    /**
     * Stays null on success. This null check is what toString and tests use to tell success from
     * failure, and notImplemented also fills it in.
     */
    String code;
    String message;

    static Dart call(MainActivity activity, String channel, String method, Object arguments) {
        Dart reply = new Dart();
        // A handler that answers synchronously has already set the fields when this returns, which
        // is why tests read code without calling await.
        activity.getFlutterEngine().callFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    Dart await() {
        until(() -> answered);
        return this;
    }

    /** Answers the activity's permission prompt the way Android delivers the user's choice. */
    static void answerPermissions(Activity activity, int requestCode, String[] permissions, int[] results) {
        // Puts the names and results into the same Intent extras Android uses for a permission
        // result. It then calls the activity's dispatchRequestPermissionsResult by reflection, so
        // the activity's normal result handling runs.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult", ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
    }

    /** Runs the main looper until done holds, for work that finishes on background threads. */
    static void until(BooleanSupplier done) {
        // A fixed ten-second deadline for every wait. The assertion inside the loop turns a
        // stalled reply into a test failure instead of a hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, so callbacks posted there from background
            // threads get delivered. The short sleep then gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void success(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        answered = true;
    }

    @Override
    public void notImplemented() {
        code = "notImplemented";
        answered = true;
    }

    @Override
    public String toString() {
        // An error with a null message prints only its code, for example "error notImplemented". A
        // success prints "success " followed by its value.
        return code == null ? "success " + value : "error " + code + (message == null ? "" : ": " + message);
    }
}
