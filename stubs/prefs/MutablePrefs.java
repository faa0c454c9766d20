// Stands in for an editable preferences snapshot.
package prefs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MutablePrefs {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
