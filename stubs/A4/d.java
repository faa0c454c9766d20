// Stands in for Kotlin's Pair.
package A4;

public final class d {
    public final Object first;
    public final Object second;

    public d(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
