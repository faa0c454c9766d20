// Stands in for the event store's synchronization guard.
package sync;

public interface SyncGuard {
}
