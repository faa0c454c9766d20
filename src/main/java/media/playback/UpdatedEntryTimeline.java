/*
 * Keeps the wrapped timeline's windows, periods and uids, and only swaps the media entry each
 * window reports.
 */
package media.playback;

import content.MediaEntry;
import content.MediaTimeline;
import content.WindowInfo;

/**
 * Forwards to a timeline, replacing no uids, but reports a new media entry in its windows.
 */
public final class UpdatedEntryTimeline extends MaskedTimeline {
    public final MediaEntry mediaEntry;

    public UpdatedEntryTimeline(MediaTimeline timeline, MediaEntry mediaEntry) {
        // Null replaced uids let every uid pass through unchanged, including PLACEHOLDER_UID in
        // getIndexOfPeriod.
        super(timeline, null, null);
        this.mediaEntry = mediaEntry;
    }

    @Override
    public WindowInfo getProjectedWindow(int windowIndex, WindowInfo window, long defaultPositionProjectionUs) {
        super.getProjectedWindow(windowIndex, window, defaultPositionProjectionUs);
        // Set after the forward, so the wrapped timeline's own entry is overwritten.
        window.mediaEntry = this.mediaEntry;
        return window;
    }
}
