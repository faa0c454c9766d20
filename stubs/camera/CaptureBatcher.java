// Stands in for the camera's capture batcher; subclasses dispatch each batch.
package camera;

import java.util.ArrayList;
import java.util.List;

public abstract class CaptureBatcher {
    public final Object lock = new Object();
    public final List pending = new ArrayList();

    public abstract void dispatch(List batch);
}
