/*
 * Serves as both the success listener and the failure listener of a token task, casting target to
 * whatever the fired callback needs.
 */
package com.ixtalin.timeline;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import channel.MethodResult;

import functions.UnaryFunction;

/**
 * The token task's listeners: kind 26 passes the token to its handler, kind 27 reports the
 * failure to the result.
 */
public final class TokenListener implements OnSuccessListener, OnFailureListener {
    public final int kind;
    public final Object target;

    public TokenListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind is not read. An instance must be registered only for the callback its target fits, or
     * the cast throws ClassCastException.
     */
    @Override
    public final void onSuccess(Object token) {
        ((UnaryFunction) this.target).invoke(token);
    }

    /**
     * The exception message, which may be null, becomes the error message under the code
     * fcm_registration_failed.
     */
    @Override
    public final void onFailure(Exception exception) {
        ((MethodResult) this.target).error("fcm_registration_failed", exception.getMessage(), null);
    }
}
