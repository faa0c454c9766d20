// Stands in for the camera compat layer's availability callback holder.
package compat;

import android.hardware.camera2.CameraManager;

public class AvailabilityDispatcher {
    public CameraManager.AvailabilityCallback callback;
}
