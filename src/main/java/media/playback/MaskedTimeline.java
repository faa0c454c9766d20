/*
 * Decorates a timeline: the window whose uid matches replacedWindowUid reports
 * WindowInfo.SINGLE_WINDOW_UID, and the period whose uid matches replacedPeriodUid reports
 * PLACEHOLDER_UID. getIndexOfPeriod maps PLACEHOLDER_UID back to the real uid.
 */
package media.playback;

import content.MediaTimeline;
import content.PeriodInfo;
import content.WindowInfo;

/**
 * Forwards to a timeline but reports its replaced window and period uids as the placeholder uids
 * handed out before the timeline was known. Null uids replace nothing.
 */
public class MaskedTimeline extends MediaTimeline {
    /**
     * A bare Object, so it equals only itself and never a real uid.
     */
    public static final Object PLACEHOLDER_UID = new Object();

    public final MediaTimeline timeline;
    public final Object replacedWindowUid;
    public final Object replacedPeriodUid;

    public MaskedTimeline(MediaTimeline timeline, Object replacedWindowUid, Object replacedPeriodUid) {
        this.timeline = timeline;
        this.replacedWindowUid = replacedWindowUid;
        this.replacedPeriodUid = replacedPeriodUid;
    }

    @Override
    public int getWindowCount() {
        return this.timeline.getWindowCount();
    }

    @Override
    public WindowInfo getProjectedWindow(int windowIndex, WindowInfo window, long defaultPositionProjectionUs) {
        this.timeline.getProjectedWindow(windowIndex, window, defaultPositionProjectionUs);
        // The wrapped timeline fills the window first, and only a match on the replaced uid is
        // overwritten.
        if (this.replacedWindowUid != null && this.replacedWindowUid.equals(window.uid)) {
            window.uid = WindowInfo.SINGLE_WINDOW_UID;
        }
        return window;
    }

    @Override
    public PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds) {
        this.timeline.getPeriod(periodIndex, period, setIds);
        if (this.replacedPeriodUid != null && this.replacedPeriodUid.equals(period.uid)) {
            period.uid = PLACEHOLDER_UID;
        }
        return period;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        // Example: with replacedPeriodUid set to X, a lookup of PLACEHOLDER_UID asks the wrapped
        // timeline for X; with no replaced uid, the placeholder is passed through unchanged.
        return this.timeline.getIndexOfPeriod(this.replacedPeriodUid != null && PLACEHOLDER_UID.equals(uid) ? this.replacedPeriodUid : uid);
    }
}
