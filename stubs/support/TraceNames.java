// Stands in for the support library's trace name helper.
package support;

public final class TraceNames {
    private TraceNames() {}

    // Trace section names are limited to 127 characters.
    public static String truncate(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
