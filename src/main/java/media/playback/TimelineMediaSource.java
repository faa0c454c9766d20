/*
 * Wraps a child media source and exposes a masked timeline, so periods can be created before the
 * child reports its timeline. Until a timeline arrives, a stub or initial timeline with
 * placeholder uids stands in. A period created during that time is held as pending and attached
 * once a timeline gives it a real uid and start position. Placeholder period uids are mapped to
 * the real uid when periods are attached, and back again in maskPeriodId.
 */
package media.playback;

import support.Checks;

import android.util.Pair;

import common.BufferAllocator;

import content.MediaEntry;
import content.MediaTimeline;
import content.PeriodInfo;
import content.WindowInfo;

public final class TimelineMediaSource extends WrappingSource {
    public final boolean treatAsLive;
    public final WindowInfo periodWindow;
    public final PeriodInfo periodHolder;
    public MaskedTimeline timelineState;
    public MaskingPeriod pendingPeriod;
    public boolean prepareRequested;
    public boolean timelineReceived;
    public boolean hasInitialTimeline;

    public TimelineMediaSource(PlaybackSource mediaSource, boolean treatAsLive) {
        super(mediaSource);
        // Live treatment applies only to a single-window child; when it is set,
        // prepareSourceInternal leaves preparing the child to createPeriod.
        this.treatAsLive = treatAsLive && mediaSource.isSingleWindow();
        this.periodWindow = new WindowInfo();
        this.periodHolder = new PeriodInfo();
        MediaTimeline timeline = mediaSource.getInitialTimeline();
        // With an initial timeline, the replaced uids are null, so period ids pass through
        // unchanged.
        if (timeline != null) {
            this.timelineState = new MaskedTimeline(timeline, null, null);
            this.hasInitialTimeline = true;
        } else {
            MediaEntry source = mediaSource.getMediaEntry();
            // Without one, a stub timeline built from the media entry is used, and the placeholder
            // uids are stored as the replaced uids until the real ones are known.
            this.timelineState = new MaskedTimeline(new StubTimeline(source), WindowInfo.SINGLE_WINDOW_UID, MaskedTimeline.PLACEHOLDER_UID);
        }

    }

    @Override
    public final PeriodId maskPeriodId(PeriodId periodId) {
        // An id that carries the recorded replaced period uid is rewritten to the placeholder uid;
        // any other id passes through unchanged.
        return periodId.withPeriodUid(this.timelineState.replacedPeriodUid != null && this.timelineState.replacedPeriodUid.equals(periodId.periodUid) ? MaskedTimeline.PLACEHOLDER_UID : periodId.periodUid);
    }

    @Override
    public final void onSourceTimelineChanged(MediaTimeline timeline) {
        PeriodId periodId;
        // After the first timeline, later timelines keep the recorded replaced uids and only
        // re-clamp the pending period's start position.
        if (this.timelineReceived) {
            this.timelineState = new MaskedTimeline(timeline, this.timelineState.replacedWindowUid, this.timelineState.replacedPeriodUid);
            if (this.pendingPeriod != null) {
                this.maybeSetStartPosition(this.pendingPeriod.startPositionOverrideUs);
            }

            periodId = null;
        } else if (timeline.isEmpty()) {
            this.timelineState = this.hasInitialTimeline ? new MaskedTimeline(timeline, this.timelineState.replacedWindowUid, this.timelineState.replacedPeriodUid) : new MaskedTimeline(timeline, WindowInfo.SINGLE_WINDOW_UID, MaskedTimeline.PLACEHOLDER_UID);
            periodId = null;
        } else {
            WindowInfo window = this.periodWindow;
            // Reads the first window, whose default position is used when no pending period asks
            // for another start.
            timeline.getWindow(0, window);
            long defaultPositionUs = window.defaultPositionUs;
            Object windowUid = window.uid;
            MaskingPeriod periodWithPendingSeek = this.pendingPeriod;
            long windowStartPositionUs;
            if (periodWithPendingSeek != null) {
                long preparePositionUs = periodWithPendingSeek.preparePositionUs;
                this.timelineState.getPeriodByUid(periodWithPendingSeek.id.periodUid, this.periodHolder);
                // The window start is the period's offset in the window plus its prepare position,
                // both taken from the old masked timeline; for example, an offset of 2,000,000 and
                // a prepare position of 3,000,000 give 5,000,000.
                windowStartPositionUs = this.periodHolder.positionInWindowUs + preparePositionUs;
                this.timelineState.getProjectedWindow(0, this.periodWindow, 0L);
                // A pending period still at the old default position follows the new default position.
                if (windowStartPositionUs == this.periodWindow.defaultPositionUs) {
                    windowStartPositionUs = defaultPositionUs;
                }
            } else {
                windowStartPositionUs = defaultPositionUs;
            }

            // Resolves the chosen window position in the new timeline to a period uid and a
            // position inside that period.
            Pair periodPositionUs = timeline.getPeriodPosition(this.periodWindow, this.periodHolder, 0, windowStartPositionUs);
            Object periodUid = periodPositionUs.first;
            long contentPositionUs = (Long) periodPositionUs.second;
            // With an initial timeline the old replaced uids are kept; otherwise the real window
            // and period uids found here become the uids that the placeholders stand for.
            this.timelineState = this.hasInitialTimeline ? new MaskedTimeline(timeline, this.timelineState.replacedWindowUid, this.timelineState.replacedPeriodUid) : new MaskedTimeline(timeline, windowUid, periodUid);
            // The pending period is attached only when its uid exists in the new timeline, with a
            // placeholder uid swapped for the real one first.
            if (periodWithPendingSeek != null && this.maybeSetStartPosition(contentPositionUs)) {
                PeriodId pendingId = periodWithPendingSeek.id;
                Object uid = pendingId.periodUid;
                if (this.timelineState.replacedPeriodUid != null && uid.equals(MaskedTimeline.PLACEHOLDER_UID)) {
                    uid = this.timelineState.replacedPeriodUid;
                }

                periodId = pendingId.withPeriodUid(uid);
            } else {
                periodId = null;
            }
        }

        // Each branch marks the timeline as received, so periods created later are attached at
        // once in createPeriod.
        this.hasInitialTimeline = true;
        this.timelineReceived = true;
        // Publishes the masked timeline before attaching the pending period.
        this.refreshSourceInfo(this.timelineState);
        if (periodId != null) {
            this.pendingPeriod.getClass();
            this.pendingPeriod.attachPeriod(periodId);
        }

    }

    @Override
    public final void prepareSourceInternal() {
        if (!this.treatAsLive) {
            this.prepareRequested = true;
            this.prepareChildSource();
        }

    }

    @Override
    public final MaskingPeriod createPeriod(PeriodId id, BufferAllocator allocator, long startPositionUs) {
        MaskingPeriod mediaPeriod = new MaskingPeriod(id, allocator, startPositionUs);
        // A new period must not have a source yet; the child source is assigned before the period
        // is attached.
        Checks.checkState(mediaPeriod.source == null);
        mediaPeriod.source = this.childSource;
        // Once a timeline has arrived, the period is attached at once, with a placeholder uid
        // mapped to the real uid.
        if (this.timelineReceived) {
            Object periodUid = id.periodUid;
            if (this.timelineState.replacedPeriodUid != null && periodUid.equals(MaskedTimeline.PLACEHOLDER_UID)) {
                periodUid = this.timelineState.replacedPeriodUid;
            }

            mediaPeriod.attachPeriod(id.withPeriodUid(periodUid));
        } else {
            // Before that, each new period replaces the pending one, and the first such period
            // starts preparing the child if no prepare was requested yet.
            this.pendingPeriod = mediaPeriod;
            if (!this.prepareRequested) {
                this.prepareRequested = true;
                this.prepareChildSource();
            }
        }

        return mediaPeriod;
    }

    public final boolean maybeSetStartPosition(long startPositionUs) {
        MaskingPeriod periodWithPendingSeek = this.pendingPeriod;
        // Returns false when the pending period's uid is not in the current timeline, leaving its
        // start override unchanged.
        int periodIndex = this.timelineState.getIndexOfPeriod(periodWithPendingSeek.id.periodUid);
        if (periodIndex == -1) {
            return false;
        } else {
            this.timelineState.getPeriod(periodIndex, this.periodHolder, false);
            long endUs = this.periodHolder.durationUs;
            // Keep the start position inside a period of known duration.
            if (endUs != -9223372036854775807L && startPositionUs >= endUs) {
                // Example: a duration of 10,000,000 and a request of 12,000,000 give 9,999,999; a
                // duration of 0 gives 0 instead of -1.
                startPositionUs = Math.max(0L, endUs - 1L);
            }

            periodWithPendingSeek.startPositionOverrideUs = startPositionUs;
            return true;
        }
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        MaskingPeriod maskingPeriod = (MaskingPeriod) mediaPeriod;
        // The child is asked to release only a period that was actually attached to a child
        // period.
        if (maskingPeriod.period != null) {
            PlaybackSource mediaSource = maskingPeriod.source;
            mediaSource.getClass();
            mediaSource.releasePeriod(maskingPeriod.period);
        }

        // Releasing the pending period clears it, so a later timeline does not try to attach it.
        if (mediaPeriod == this.pendingPeriod) {
            this.pendingPeriod = null;
        }

    }

    @Override
    public final void resetState() {
        this.prepareRequested = false;
        this.timelineReceived = false;
        super.resetState();
    }

    @Override
    public final void updateSourceInfo(MediaEntry sourceInfo) {
        // When a timeline is already present, the new entry is applied by wrapping its inner
        // timeline, which is unwrapped first so wrappers never nest; the replaced uids are kept.
        if (this.hasInitialTimeline) {
            MaskedTimeline current = this.timelineState;
            MediaTimeline timeline = current.timeline;
            UpdatedEntryTimeline updated = timeline instanceof UpdatedEntryTimeline ? new UpdatedEntryTimeline(((UpdatedEntryTimeline) timeline).timeline, sourceInfo) : new UpdatedEntryTimeline(timeline, sourceInfo);
            this.timelineState = new MaskedTimeline(updated, current.replacedWindowUid, current.replacedPeriodUid);
        } else {
            // Without one, the stub timeline is rebuilt from the new entry, with the placeholder
            // uids.
            this.timelineState = new MaskedTimeline(new StubTimeline(sourceInfo), WindowInfo.SINGLE_WINDOW_UID, MaskedTimeline.PLACEHOLDER_UID);
        }

        // The child source receives the same entry.
        this.childSource.updateSourceInfo(sourceInfo);
    }
}
