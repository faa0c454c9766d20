/*
 * Wraps a period that does not exist yet, and prepare may come before or after attachPeriod.
 * attachPeriod creates the real period from source at the resolved start position. Whichever of
 * prepare and attachPeriod comes second prepares the child, with this object as its callback, so
 * the caller only ever sees this wrapper and not the child.
 */
package media.playback;

import player.SeekParams;

import selection.TrackSelection;

import common.BufferAllocator;

/**
 * Stands for a period of the child source until the child's period can be created, then forwards
 * to it.
 */
public final class MaskingPeriod implements MediaPeriod, PeriodCallback {
    public final PeriodId id;
    public final BufferAllocator allocator;
    public final long preparePositionUs;
    /**
     * This sentinel means no override; any other value replaces preparePositionUs as the start.
     */
    public long startPositionOverrideUs = -9223372036854775807L;
    /**
     * Must be set before attachPeriod, which calls createPeriod on it.
     */
    public PlaybackSource source;
    public MediaPeriod period;
    public PeriodCallback callback;

    public MaskingPeriod(PeriodId id, BufferAllocator allocator, long preparePositionUs) {
        this.id = id;
        this.allocator = allocator;
        this.preparePositionUs = preparePositionUs;
    }

    // The override, once set, wins over the prepare position.
    private long positionUs() {
        return this.startPositionOverrideUs != -9223372036854775807L ? this.startPositionOverrideUs : this.preparePositionUs;
    }

    /**
     * Creates the child's period, and prepares it if this period was already asked to prepare.
     */
    public void attachPeriod(PeriodId id) {
        // The id passed in is used, not this.id, so the caller can hand in an id with a different
        // period uid.
        this.period = this.source.createPeriod(id, this.allocator, this.positionUs());
        if (this.callback != null) {
            this.period.prepare(this, this.positionUs());
        }
    }

    @Override
    public void prepare(PeriodCallback callback, long positionUs) {
        this.callback = callback;
        if (this.period != null) {
            this.period.prepare(this, this.positionUs());
        }
    }

    @Override
    public void onPeriodPrepared(MediaPeriod period) {
        // Reports this wrapper rather than the child, so the callback is only ever given the
        // object it prepared.
        this.callback.onPeriodPrepared(this);
    }

    @Override
    public TrackGroups getTrackGroups() {
        // This method and the forwarding methods below need attachPeriod to have run first; before
        // that, period is null.
        return this.period.getTrackGroups();
    }

    @Override
    public long selectTracks(TrackSelection[] selections, boolean[] retainFlags, SampleStream[] streams, boolean[] resetFlags, long positionUs) {
        return this.period.selectTracks(selections, retainFlags, streams, resetFlags, positionUs);
    }

    @Override
    public void checkPrepareError() {
        // Before the child's period exists there is nothing to check.
        if (this.period != null) {
            this.period.checkPrepareError();
        }
    }

    @Override
    public void discardBuffer(long positionUs) {
        this.period.discardBuffer(positionUs);
    }

    @Override
    public long seekToUs(long positionUs) {
        return this.period.seekToUs(positionUs);
    }

    @Override
    public long seekWithParams(long positionUs, SeekParams seekParameters) {
        return this.period.seekWithParams(positionUs, seekParameters);
    }

    @Override
    public long getBufferedPositionUs() {
        return this.period.getBufferedPositionUs();
    }
}
