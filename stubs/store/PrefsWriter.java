// Stands in for the preference writer that BridgeTask hands the edited prefs to.
package store;

import prefs.MutablePrefs;

public interface PrefsWriter {
    String KEY = "value";

    void write(MutablePrefs prefs, String value);
}
