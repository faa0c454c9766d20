/*
 * An immutable key for a period; withPeriodUid builds a new id and leaves this one unchanged.
 */
package media.playback;

/**
 * Names a period by the uid of its period in the timeline.
 */
public final class PeriodId {
    public final Object periodUid;

    public PeriodId(Object periodUid) {
        this.periodUid = periodUid;
    }

    public PeriodId withPeriodUid(Object periodUid) {
        return new PeriodId(periodUid);
    }
}
