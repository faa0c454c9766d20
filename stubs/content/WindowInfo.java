// Stands in for the media player library's timeline window.
package content;

public final class WindowInfo {
    public static final Object SINGLE_WINDOW_UID = new Object();

    public Object uid;
    public MediaEntry mediaEntry;
    public boolean isDynamic;
    public boolean isPlaceholder;
    public long defaultPositionUs;
    public long durationUs;
    public long positionInFirstPeriodUs;
    public int firstPeriodIndex;
    public int lastPeriodIndex;
}
