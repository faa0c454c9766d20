// Stands in for a work queue that runs its items in order.
package core;

import java.util.ArrayDeque;
import java.util.Queue;

public class WorkQueue {
    public final Queue<Runnable> items = new ArrayDeque<>();

    public void processNext() {
        Runnable next = items.poll();
        if (next != null) {
            next.run();
        }
    }
}
