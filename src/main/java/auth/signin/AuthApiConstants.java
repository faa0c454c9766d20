/*
 * Creates the shared client key, built with the value 2, once at class load; the profile and email
 * scopes built next to it are not stored.
 */
package auth.signin;

import client.ClientKey;

import com.google.android.gms.common.api.Scope;

public abstract class AuthApiConstants {
    public static final ClientKey apiClient;

    static {
        apiClient = new ClientKey(2);
        new Scope("profile", 1);
        new Scope("email", 1);
    }
}
