// Stands in for Kotlin's Function0.
package functions;

public interface Producer {
    Object call();
}
