// Stands in for the media player library's timeline.
package content;

import android.util.Pair;

public abstract class MediaTimeline {
    public abstract int getWindowCount();

    public abstract WindowInfo getProjectedWindow(int windowIndex, WindowInfo window, long defaultPositionProjectionUs);

    public abstract PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds);

    public abstract int getIndexOfPeriod(Object uid);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public final WindowInfo getWindow(int windowIndex, WindowInfo window) {
        return getProjectedWindow(windowIndex, window, 0L);
    }

    public final PeriodInfo getPeriodByUid(Object uid, PeriodInfo period) {
        return getPeriod(getIndexOfPeriod(uid), period, true);
    }

    // The period of the window holding the window position, and the position within that period.
    public final Pair<Object, Long> getPeriodPosition(WindowInfo window, PeriodInfo period, int windowIndex, long windowPositionUs) {
        // An unset window position is not replaced here; the media player library's Timeline
        // substitutes the window's default position, or returns null when that is unset too.
        getWindow(windowIndex, window);
        int periodIndex = window.firstPeriodIndex;
        long positionUs = window.positionInFirstPeriodUs + windowPositionUs;
        getPeriod(periodIndex, period, true);
        while (periodIndex < window.lastPeriodIndex && period.durationUs != -9223372036854775807L && positionUs >= period.durationUs) {
            positionUs -= period.durationUs;
            getPeriod(++periodIndex, period, true);
        }
        return Pair.create(period.uid, positionUs);
    }
}
