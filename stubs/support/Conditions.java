// Stands in for the support library's state precondition.
package support;

public final class Conditions {
    private Conditions() {}

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
