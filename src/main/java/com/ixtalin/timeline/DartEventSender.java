/*
 * Forwards FCM events to Dart from the MainActivity held in target, through a fresh MethodChannel
 * on the main looper.
 */
package com.ixtalin.timeline;

import functions.BinaryFunction;

import android.os.Handler;
import android.os.Looper;

import channel.MethodChannel;

import engine.FlutterEngine;

/**
 * Kind 1 sends an event to Dart over timeline/notifications on the main thread. It answers FALSE
 * when the activity cannot take it, so the event is stored instead.
 */
public final class DartEventSender implements BinaryFunction {
    public final int kind;
    public final Object target;

    public DartEventSender(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object handle(Object method, Object payload) {
        MainActivity activity = (MainActivity) this.target;
        FlutterEngine engine = activity.getFlutterEngine();
        // FALSE tells the caller the event was not taken. TRUE is returned as soon as the call is
        // posted, before Dart has run it.
        if (activity.isFinishing() || activity.isDestroyed() || engine == null) {
            return Boolean.FALSE;
        }
        // Posted because platform channel calls must run on the main thread, while handle itself
        // may be called on any thread.
        new Handler(Looper.getMainLooper()).post(() -> new MethodChannel(engine, "timeline/notifications").invokeMethod((String) method, payload));
        return Boolean.TRUE;
    }
}
