/*
 * A one-argument callback whose action is chosen by kind. Kind 0 answers a method-channel call
 * with a push token. Any other kind writes a string value into mutable preferences. The handler
 * and payload fields are cast to different types for each kind, so they must be given to match the
 * kind.
 */
package bridge.notifications;

import functions.UnaryFunction;

import text.Strings;

import checks.NullChecks;

import com.ixtalin.timeline.MainActivity;

import channel.MethodResult;

import prefs.MutablePrefs;

import store.PrefsWriter;

import unit.UnitValue;

public final class BridgeTask implements UnaryFunction {
    public final int kind;
    public final Object handler;
    public final Object payload;

    public BridgeTask(int kind, Object handler, Object payload) {
        this.kind = kind;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                MethodResult result = (MethodResult)this.handler;
                MainActivity activity = (MainActivity)this.payload;
                String token = (String)argument;
                NullChecks.checkNotNull(token);
                // A blank token is reported as an error instead of being stored, so nothing is
                // saved and the caller gets no token parameters.
                if (Strings.isBlank(token)) {
                    result.error("fcm_registration_failed", "Firebase returned an empty FCM token.", null);
                } else {
                    // The token is saved, with false as the third argument, before the success
                    // reply is built from it.
                    FcmStore.saveToken(activity, token, false);
                    result.success(activity.buildTokenParams(token));
                }

                return UnitValue.INSTANCE;
            default:
                PrefsWriter pending = (PrefsWriter)this.handler;
                String value = (String)this.payload;
                MutablePrefs prefs = (MutablePrefs)argument;
                // Dereferences the writer so that a null handler fails here, before the
                // preferences are changed.
                pending.getClass();
                prefs.set(PrefsWriter.KEY, value);
                pending.write(prefs, value);
                return null;
        }
    }
}
