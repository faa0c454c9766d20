// Stands in for the camera device's internal states.
package camera;

public enum CameraState {
    PENDING_OPEN, OPENED, REOPENING, REOPENING_QUIRK
}
