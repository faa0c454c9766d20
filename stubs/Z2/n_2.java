// Stands in for Play services' Task: listeners run on their executor once the task completes.
package Z2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class n_2 {
    public interface SuccessListener {
        void onSuccess(Object result);
    }

    public interface FailureListener {
        void onFailure(Exception exception);
    }

    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public n_2 c(Executor executor, SuccessListener listener) {
        return listen(executor, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public n_2 b(Executor executor, FailureListener listener) {
        return listen(executor, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private synchronized n_2 listen(Executor executor, Runnable listener) {
        Runnable posted = () -> executor.execute(listener);
        if (complete) {
            posted.run();
        } else {
            waiting.add(posted);
        }
        return this;
    }

    synchronized void complete(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        waiting.forEach(Runnable::run);
        waiting.clear();
    }
}
