// Stands in for the event store; exclusive work runs under its monitor.
package persistence;

import sync.SyncGuard;

public class EventStore implements SyncGuard {
    public synchronized void runExclusive(Runnable task) {
        task.run();
    }
}
