// Stands in for Kotlin's mapOf(vararg pairs).
package B4;

import A4.d;

import java.util.LinkedHashMap;
import java.util.Map;

public final class u_2 {
    private u_2() {}

    public static Map c(d[] pairs) {
        Map map = new LinkedHashMap();
        for (d pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
