// Stands in for FirebaseApp's registry of app instances.
package apps;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppRegistry {
    public static final Object LOCK = new Object();
    public static final Map<String, FirebaseApp> INSTANCES = new LinkedHashMap<>();

    private AppRegistry() {}
}
