// Stands in for Kotlin's Unit.
package unit;

/**
 * toString is not "kotlin.Unit" as in Kotlin.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {}
}
