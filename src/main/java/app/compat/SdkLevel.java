/*
 * Reports platform-version facts for compatibility checks. A static initializer queries SDK
 * extension versions on API 30 or later, then sets DEFAULT_LEVEL to zero. isAtLeastTiramisu
 * answers from SDK_INT alone on release builds and compares the preview codename only on API 32.
 */
package app.compat;

import checks.NullChecks;

import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.Locale;

public abstract class SdkLevel {

    public static final int DEFAULT_LEVEL;

    static {
        // SdkExtensions exists only from API 30, so each query is guarded; the returned versions
        // are not kept.
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
        DEFAULT_LEVEL = 0;
    }

    /** Returns whether the device runs Android 13 (Tiramisu) or a newer preview build. */
    public static final boolean isAtLeastTiramisu() {
        Integer targetIndex = null;
        if (Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        // On API 32 a non-release build reports a preview codename instead of "REL", and only then
        // is the codename compared with "TIRAMISU". Only "BAKLAVA" gets an index and the target
        // never does, so a BAKLAVA codename returns true in the else branch and any other codename
        // falls to a plain string comparison.
        if (Build.VERSION.SDK_INT >= 32) {
            String codename = Build.VERSION.CODENAME;
            NullChecks.checkNotNull(codename, "CODENAME");
            if (!"REL".equals(codename)) {
                // Locale.ROOT keeps upper-casing independent of the device language, so the "i" in
                // Tiramisu stays an ASCII "I" even under a Turkish default locale.
                Locale locale = Locale.ROOT;
                String upperCodename = codename.toUpperCase(locale);
                NullChecks.checkNotNull(upperCodename, "toUpperCase(...)");
                Integer codenameIndex = upperCodename.equals("BAKLAVA") ? 0 : null;
                String upperTarget = "Tiramisu".toUpperCase(locale);
                NullChecks.checkNotNull(upperTarget, "toUpperCase(...)");
                if (upperTarget.equals("BAKLAVA")) {
                    targetIndex = 0;
                }
                if (codenameIndex != null && targetIndex != null) {
                    return codenameIndex.intValue() >= targetIndex.intValue();
                }
                if (codenameIndex == null && targetIndex == null) {
                    String codenameForCompare = codename.toUpperCase(locale);
                    NullChecks.checkNotNull(codenameForCompare, "toUpperCase(...)");
                    String targetForCompare = "Tiramisu".toUpperCase(locale);
                    NullChecks.checkNotNull(targetForCompare, "toUpperCase(...)");
                    // Lexicographic order: "TIRAMISU" compared with itself gives 0 and returns
                    // true, while "S" sorts before it and the method returns false.
                    if (codenameForCompare.compareTo(targetForCompare) >= 0) {
                        return true;
                    }
                } else if (codenameIndex != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
