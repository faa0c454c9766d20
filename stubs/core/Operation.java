// Stands in for an operation of the queue.
package core;

public interface Operation {
    void start();
}
