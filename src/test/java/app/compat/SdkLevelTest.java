/*
 * Checks SdkLevel.isAtLeastTiramisu against faked SDK_INT and CODENAME values. Level 33 counts,
 * and at level 32 only a codename such as UpsideDownCake does.
 */
package app.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkLevelTest {
    /**
     * Writes the static Build.VERSION fields by reflection, so each change lasts until it is
     * reset.
     */
    private static void device(int sdk, String codename) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", codename);
    }

    @After
    public void restoreDevice() {
        device(35, "REL");
    }

    @Test
    public void tiramisuFromApiLevelOrPreviewCodename() {
        assertTrue(SdkLevel.isAtLeastTiramisu());
        device(33, "REL");
        assertTrue(SdkLevel.isAtLeastTiramisu());
        device(32, "UpsideDownCake");
        assertTrue(SdkLevel.isAtLeastTiramisu());
        device(32, "S");
        assertFalse(SdkLevel.isAtLeastTiramisu());
        device(32, "REL");
        assertFalse(SdkLevel.isAtLeastTiramisu());
        // A Tiramisu codename at level 31 still fails, so the codename only matters at level 32.
        device(31, "Tiramisu");
        assertFalse(SdkLevel.isAtLeastTiramisu());
    }
}
