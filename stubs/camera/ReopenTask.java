// Stands in for the camera's scheduled reopen task.
package camera;

public class ReopenTask {
    public boolean cancelled;
    public final Reopener reopener;

    public ReopenTask(Reopener reopener) {
        this.reopener = reopener;
    }
}
