// Stands in for the camera device's controller: open waits for the camera, force open does not.
package camera;

public class CameraController {
    public CameraState state;
    public boolean available;

    public void openDevice(boolean fromReopen) {
        state = available ? CameraState.OPENED : CameraState.PENDING_OPEN;
    }

    public void forceOpenDevice(boolean fromReopen) {
        state = CameraState.OPENED;
    }
}
