/*
 * Adapts one child source. prepare stores the listener, then runs the subclass's
 * prepareSourceInternal. prepareChildSource subscribes onSourceTimelineChanged to the child, and
 * refreshSourceInfo passes a timeline on to the stored listener. Window and entry queries go
 * straight to the child.
 */
package media.playback;

import content.MediaEntry;
import content.MediaTimeline;

/**
 * A source over one child source; subclasses turn the child's timelines into their own.
 */
public abstract class WrappingSource implements PlaybackSource {
    public final PlaybackSource childSource;
    public Listener listener;

    protected WrappingSource(PlaybackSource childSource) {
        this.childSource = childSource;
    }

    public abstract PeriodId maskPeriodId(PeriodId periodId);

    public abstract void onSourceTimelineChanged(MediaTimeline timeline);

    public abstract void prepareSourceInternal();

    @Override
    public final void prepare(Listener listener) {
        // Stored before prepareSourceInternal runs, so a timeline published during preparation
        // already has a listener.
        this.listener = listener;
        this.prepareSourceInternal();
    }

    public final void prepareChildSource() {
        this.childSource.prepare(this::onSourceTimelineChanged);
    }

    public final void refreshSourceInfo(MediaTimeline timeline) {
        // Throws NullPointerException if called before prepare, because listener is still null
        // then.
        this.listener.onTimelineChanged(timeline);
    }

    public void resetState() {
    }

    @Override
    public final boolean isSingleWindow() {
        return this.childSource.isSingleWindow();
    }

    @Override
    public final MediaTimeline getInitialTimeline() {
        return this.childSource.getInitialTimeline();
    }

    @Override
    public final MediaEntry getMediaEntry() {
        return this.childSource.getMediaEntry();
    }
}
