// Stands in for Play services' TaskCompletionSource.
package com.google.android.gms.tasks;

public final class TaskCompletionSource {
    public final Task task = new Task();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
