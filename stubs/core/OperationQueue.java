// Stands in for a queue that runs one operation at a time and holds the next one pending.
package core;

public class OperationQueue {
    public final Object lock = new Object();
    public Operation activeOperation;
    public Operation pendingOperation;

    public void execute(Operation operation) {
        activeOperation = operation;
        operation.start();
    }
}
