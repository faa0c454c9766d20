/*
 * Checks that a kind 1 BridgeTask returns null, stores its value under PrefsWriter.KEY, and passes
 * the same prefs object and the value to its writer.
 */
package bridge.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prefs.MutablePrefs;

import store.PrefsWriter;

public class BridgeTaskTest {
    @Test
    public void otherKindsWriteTheValueThenHandItToTheWriter() {
        MutablePrefs prefs = new MutablePrefs();
        List<Object> written = new ArrayList<>();
        // Records both writer arguments in call order, so the test can check the prefs identity
        // and the value.
        PrefsWriter writer = (edited, value) -> {
            written.add(edited);
            written.add(value);
        };
        assertNull(new BridgeTask(1, writer, "dark").invoke(prefs));
        assertEquals("dark", prefs.values.get(PrefsWriter.KEY));
        assertSame(prefs, written.get(0));
        assertEquals("dark", written.get(1));
    }
}
