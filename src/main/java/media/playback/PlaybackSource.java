/*
 * Implemented by WrappingSource, which forwards the window and entry queries to its child.
 * MaskingPeriod calls createPeriod with its own allocator and its resolved start position.
 */
package media.playback;

import common.BufferAllocator;

import content.MediaEntry;
import content.MediaTimeline;

/**
 * A source of media: prepared once with a listener, it publishes timelines and creates the periods
 * a player plays.
 */
public interface PlaybackSource {
    /**
     * Told each time the source's timeline changes.
     */
    interface Listener {
        void onTimelineChanged(MediaTimeline timeline);
    }

    boolean isSingleWindow();

    // The timeline known before preparing, or null.
    MediaTimeline getInitialTimeline();

    MediaEntry getMediaEntry();

    void prepare(Listener listener);

    MediaPeriod createPeriod(PeriodId id, BufferAllocator allocator, long startPositionUs);

    void releasePeriod(MediaPeriod period);

    void updateSourceInfo(MediaEntry entry);
}
