// Stands in for Kotlin's StringsKt.isBlank.
package text;

public final class Strings {
    private Strings() {}

    public static boolean isBlank(CharSequence text) {
        // A no-break space is not blank here, unlike Kotlin.
        return text.toString().isBlank();
    }
}
