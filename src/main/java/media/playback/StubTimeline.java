/*
 * Fills in the same fixed window and period for any index, ignoring the projection and setIds
 * arguments. The period uid is MaskedTimeline.PLACEHOLDER_UID. An id made against this stub
 * therefore still resolves once the real timeline is wrapped in a MaskedTimeline whose
 * replacedPeriodUid is the real uid of that period.
 */
package media.playback;

import content.MediaEntry;
import content.MediaTimeline;
import content.PeriodInfo;
import content.WindowInfo;

/**
 * Stands for the child's timeline before it is known: one dynamic placeholder window of unknown
 * duration holding one period, with the placeholder uids.
 */
public final class StubTimeline extends MediaTimeline {
    public final MediaEntry mediaEntry;

    public StubTimeline(MediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public WindowInfo getProjectedWindow(int windowIndex, WindowInfo window, long defaultPositionProjectionUs) {
        window.uid = WindowInfo.SINGLE_WINDOW_UID;
        window.mediaEntry = this.mediaEntry;
        window.isDynamic = true;
        window.isPlaceholder = true;
        window.defaultPositionUs = 0L;
        // A sentinel for unknown duration, also used for the period's duration.
        window.durationUs = -9223372036854775807L;
        window.positionInFirstPeriodUs = 0L;
        window.firstPeriodIndex = 0;
        window.lastPeriodIndex = 0;
        return window;
    }

    @Override
    public PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds) {
        period.uid = MaskedTimeline.PLACEHOLDER_UID;
        period.durationUs = -9223372036854775807L;
        period.positionInWindowUs = 0L;
        return period;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        // Only the placeholder resolves, to index 0; any other uid gives -1.
        return MaskedTimeline.PLACEHOLDER_UID.equals(uid) ? 0 : -1;
    }
}
