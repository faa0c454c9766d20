// Stands in for FirebaseApp: apps live in AppRegistry; b() is the default one.
package h3;

import android.content.Context;

import apps.AppRegistry;

public final class g {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    public final Context context;
    public final String name;

    private g(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static g initialize(Context context) {
        synchronized (AppRegistry.LOCK) {
            return AppRegistry.INSTANCES.computeIfAbsent(DEFAULT_APP_NAME, name -> new g(context.getApplicationContext(), name));
        }
    }

    public static g b() {
        synchronized (AppRegistry.LOCK) {
            g app = AppRegistry.INSTANCES.get(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            }
            return app;
        }
    }
}
