// Stands in for the video renderer's frame scheduler.
package video;

import java.io.PrintStream;

public class FrameScheduler {
    public PrintStream output;
}
