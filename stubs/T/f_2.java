// Stands in for AndroidX's ArrayMap.
package T;

import java.util.LinkedHashMap;

public final class f_2 extends LinkedHashMap<String, String> {
    public f_2(int capacity) {
        super(capacity);
    }
}
