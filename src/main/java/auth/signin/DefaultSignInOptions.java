/*
 * Provides one shared default sign-in options instance whose equality and hash code do not depend
 * on any instance state.
 */
package auth.signin;

import api.ApiOptions;

import objects.Equality;

import java.util.Arrays;

public final class DefaultSignInOptions implements ApiOptions {
    public static final DefaultSignInOptions defaultOptions;

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof DefaultSignInOptions)) {
            return false;
        } else {
            // Every comparison passes null on both sides, so no field of either instance takes
            // part and the result is the same for any two instances.
            return Equality.areEqual(null, null) && Equality.areEqual(null, null) && Equality.areEqual(null, null) && Equality.areEqual(null, null) && Equality.areEqual(null, null);
        }
    }

    @Override
    public final int hashCode() {
        // The hash is taken from a fixed array, so every instance gets the same hash code, which
        // keeps it consistent with equals.
        Object[] values = new Object[] {Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null};
        return Arrays.hashCode(values);
    }

    static {
        defaultOptions = new DefaultSignInOptions();
    }
}
