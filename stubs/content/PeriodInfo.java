// Stands in for the media player library's timeline period.
package content;

public final class PeriodInfo {
    public Object uid;
    public long durationUs;
    public long positionInWindowUs;
}
