// Stands in for Kotlin's Function2.
package functions;

public interface BinaryFunction {
    Object handle(Object first, Object second);
}
