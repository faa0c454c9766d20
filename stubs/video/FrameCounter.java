// Stands in for the video renderer's frame counter.
package video;

public class FrameCounter {
    public int pendingFrames;
}
