// Stands in for AndroidX's SdkExtensions compat call.
package F;

import android.os.ext.SdkExtensions;

public final class d {
    private d() {}

    public static int d(int extension) {
        return SdkExtensions.getExtensionVersion(extension);
    }
}
