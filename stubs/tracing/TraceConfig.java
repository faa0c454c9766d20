// Stands in for the tracing library's enabled-category flags.
package tracing;

public final class TraceConfig {
    public static int FLAGS;

    private TraceConfig() {}
}
