// Stands in for the media player library's state checks.
package support;

public final class Checks {
    private Checks() {}

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
