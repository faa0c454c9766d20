// Stands in for Kotlin's CollectionsKt list helpers.
package collections;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {}

    public static ArrayList toMutableList(List list) {
        return new ArrayList(list);
    }

    public static List takeLast(int count, List list) {
        return new ArrayList(list.subList(Math.max(0, list.size() - count), list.size()));
    }
}
