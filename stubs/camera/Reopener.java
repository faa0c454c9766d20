// Stands in for the camera's reopen policy: reopening is allowed until its deadline.
package camera;

import android.os.SystemClock;

public class Reopener {
    public final CameraController device;
    public long deadline;

    public Reopener(CameraController device) {
        this.device = device;
    }

    public boolean canReopen() {
        return SystemClock.uptimeMillis() < deadline;
    }
}
