// Stands in for the video renderer's vsync callback; subclasses handle each vsync.
package video;

import android.view.Choreographer;

public abstract class VsyncHandler implements Choreographer.VsyncCallback {
    public Choreographer choreographer;
}
