// Stands in for Play services' Task: listeners run on their executor once the task completes.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class Task {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        return listen(executor, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task addOnFailureListener(Executor executor, OnFailureListener listener) {
        return listen(executor, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private synchronized Task listen(Executor executor, Runnable listener) {
        Runnable posted = () -> executor.execute(listener);
        if (complete) {
            posted.run();
        } else {
            waiting.add(posted);
        }
        return this;
    }

    /**
     * Completing twice here silently overwrites the outcome; Play services throws an
     * IllegalStateException for a second completion.
     */
    synchronized void complete(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        waiting.forEach(Runnable::run);
        waiting.clear();
    }
}
