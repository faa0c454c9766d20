/*
 * Unit tests for TimelineMediaSource, which wraps one child playback source and publishes a masked
 * timeline. Until the child reports, that timeline is a single placeholder window. After that it
 * is the child's timeline, with the first window and period uids mapped back to placeholder uids
 * so ids handed out earlier stay valid. A period created before any timeline arrives is held as a
 * pending MaskingPeriod. It is attached on the first non-empty timeline, at a start position taken
 * from that timeline and clamped inside a known duration. Child logs every call on itself and on
 * its proxied periods, so tests can assert exact call order. Tl supplies a minimal timeline with
 * one window and one period.
 */
package media.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.BufferAllocator;

import content.MediaEntry;
import content.MediaTimeline;
import content.PeriodInfo;
import content.WindowInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimelineMediaSourceTest {
    /**
     * The value these tests pass as an unknown duration or position, compared against what the
     * placeholder window and unattached periods report.
     */
    private static final long UNSET = -9223372036854775807L;
    private static final Object PLACEHOLDER_UID = MaskedTimeline.PLACEHOLDER_UID;
    private static final PeriodId PLACEHOLDER = new PeriodId(PLACEHOLDER_UID);

    /**
     * Collects every timeline the source publishes to its listener, in order, across all sources
     * created in one test.
     */
    private final List<MediaTimeline> published = new ArrayList<>();

    // A child source that logs what is asked of it and of its periods.
    private static final class Child implements PlaybackSource {
        final MediaTimeline initial;
        final List<String> log = new ArrayList<>();
        Listener listener;
        PeriodCallback periodCallback;

        Child(MediaTimeline initial) {
            this.initial = initial;
        }

        public boolean isSingleWindow() {
            return true;
        }

        public MediaTimeline getInitialTimeline() {
            return initial;
        }

        public MediaEntry getMediaEntry() {
            return null;
        }

        public void prepare(Listener listener) {
            log.add("prepare");
            this.listener = listener;
        }

        public MediaPeriod createPeriod(PeriodId id, BufferAllocator allocator, long startPositionUs) {
            log.add("create " + id.periodUid + "@" + startPositionUs);
            // Each period is a dynamic proxy that logs every method name it receives. It keeps a
            // PeriodCallback passed as the first argument so the test can report preparation.
            // Methods returning long answer 7 and all others answer null.
            return (MediaPeriod) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediaPeriod.class}, (proxy, method, args) -> {
                log.add(method.getName());
                if (args != null && args[0] instanceof PeriodCallback) {
                    periodCallback = (PeriodCallback) args[0];
                }
                return method.getReturnType() == long.class ? 7L : null;
            });
        }

        public void releasePeriod(MediaPeriod period) {
            log.add("release");
        }

        public void updateSourceInfo(MediaEntry entry) {
            log.add("update");
        }
    }

    // Window "w" holding one period with the given uid; no window when the uid is null.
    private static final class Tl extends MediaTimeline {
        final Object periodUid;
        final long durationUs;
        final long defaultPositionUs;
        final long offsetUs;

        Tl(Object periodUid, long durationUs, long defaultPositionUs, long offsetUs) {
            this.periodUid = periodUid;
            this.durationUs = durationUs;
            this.defaultPositionUs = defaultPositionUs;
            this.offsetUs = offsetUs;
        }

        public int getWindowCount() {
            // A null uid makes the timeline empty, which is how a child reporting no content is
            // simulated.
            return periodUid == null ? 0 : 1;
        }

        /**
         * Ignores the index and the projection and always fills in the same window "w".
         */
        public WindowInfo getProjectedWindow(int windowIndex, WindowInfo window, long defaultPositionProjectionUs) {
            window.uid = "w";
            window.mediaEntry = null;
            window.defaultPositionUs = defaultPositionUs;
            window.durationUs = durationUs;
            window.positionInFirstPeriodUs = offsetUs;
            return window;
        }

        public PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds) {
            period.uid = periodUid;
            period.durationUs = durationUs;
            return period;
        }

        public int getIndexOfPeriod(Object uid) {
            return periodUid != null && periodUid.equals(uid) ? 0 : -1;
        }
    }

    private TimelineMediaSource prepared(Child child, boolean live) {
        TimelineMediaSource source = new TimelineMediaSource(child, live);
        // Wiring the listener to published means each timeline the source produces can be
        // inspected later by index.
        source.prepare(published::add);
        return source;
    }

    // A period created at startUs before the child reports the timeline given.
    private MaskingPeriod pendingThen(Object periodUid, long startUs, Tl timeline) {
        Child child = new Child(null);
        // The period is created before any timeline exists, so it has no inner period yet.
        MaskingPeriod period = prepared(child, false).createPeriod(new PeriodId(periodUid), null, startUs);
        assertNull(period.period);
        // Reporting the timeline is what triggers attachment, so the returned period is attached
        // when its uid is known.
        child.listener.onTimelineChanged(timeline);
        return period;
    }

    private static List<String> log(MaskingPeriod period) {
        return ((Child) period.source).log;
    }

    @Test
    public void placeholderTimelineUntilChildReportsAndChildPreparedOnce() {
        Child child = new Child(null);
        TimelineMediaSource source = prepared(child, false);
        // Before the child reports, the window is a dynamic placeholder with an unset duration,
        // and its period carries the placeholder uid.
        WindowInfo window = source.timelineState.getWindow(0, new WindowInfo());
        assertEquals(1, source.timelineState.getWindowCount());
        assertSame(WindowInfo.SINGLE_WINDOW_UID, window.uid);
        assertTrue(window.isDynamic && window.isPlaceholder);
        assertEquals(UNSET, window.durationUs);
        assertSame(PLACEHOLDER_UID, source.timelineState.getPeriod(0, new PeriodInfo(), true).uid);
        source.createPeriod(PLACEHOLDER, null, 0);
        // A non-live source has prepared the child exactly once by now, and no create is logged
        // because no timeline has been reported yet.
        assertEquals(List.of("prepare"), child.log);

        Child liveChild = new Child(null);
        TimelineMediaSource live = prepared(liveChild, true);
        // A live source does not prepare the child in prepare. It does so on the first
        // createPeriod, and only once across repeated calls.
        assertEquals(List.of(), liveChild.log);
        live.createPeriod(PLACEHOLDER, null, 0);
        live.createPeriod(PLACEHOLDER, null, 0);
        assertEquals(List.of("prepare"), liveChild.log);
    }

    @Test
    public void pendingPeriodAttachedOnFirstTimelineWithRealUid() {
        // A start of 12,000,000 past a duration of 10,000,000 is clamped to duration minus one,
        // 9,999,999. The child always receives the real uid "p".
        assertEquals("create p@9999999", log(pendingThen(PLACEHOLDER_UID, 12_000_000, new Tl("p", 10_000_000, 0, 0))).get(1));
        // With an unknown duration, the window's offset into the first period is added: 500,000 +
        // 2,000,000 = 2,500,000.
        assertEquals("create p@2500000", log(pendingThen(PLACEHOLDER_UID, 500_000, new Tl("p", UNSET, 0, 2_000_000))).get(1));
        // With a zero requested start, the window's default position of 3,000,000 is used.
        assertEquals("create p@3000000", log(pendingThen(PLACEHOLDER_UID, 0, new Tl("p", UNSET, 3_000_000, 0))).get(1));
        // The first published timeline still shows the placeholder window uid, because the real
        // "w" is masked.
        assertSame(WindowInfo.SINGLE_WINDOW_UID, published.get(0).getWindow(0, new WindowInfo()).uid);
    }

    @Test
    public void periodAfterTimelineAttachedAtOnceAndRealUidMaskedBack() {
        Child child = new Child(null);
        TimelineMediaSource source = prepared(child, false);
        child.listener.onTimelineChanged(new Tl("p", UNSET, 0, 0));
        // Once a timeline is known, createPeriod attaches at once and the placeholder id is passed
        // to the child as the real uid "p".
        assertNotNull(source.createPeriod(PLACEHOLDER, null, 1_000).period);
        assertEquals(List.of("prepare", "create p@1000"), child.log);
        // maskPeriodId maps the real first period uid back to the placeholder. Any other uid
        // passes through unchanged.
        assertSame(PLACEHOLDER_UID, source.maskPeriodId(new PeriodId("p")).periodUid);
        assertEquals("q", source.maskPeriodId(new PeriodId("q")).periodUid);
    }

    @Test
    public void emptyTimelineKeepsPlaceholdersAndLaterTimelinesOnlyReclamp() {
        Child child = new Child(null);
        TimelineMediaSource source = prepared(child, false);
        // An empty timeline is published as empty, and the placeholder uids are recorded as the
        // replaced ones.
        child.listener.onTimelineChanged(new Tl(null, UNSET, 0, 0));
        assertTrue(published.get(0).isEmpty());
        assertSame(WindowInfo.SINGLE_WINDOW_UID, source.timelineState.replacedWindowUid);
        assertSame(PLACEHOLDER_UID, source.timelineState.replacedPeriodUid);

        MaskingPeriod period = pendingThen(PLACEHOLDER_UID, 12_000_000, new Tl("p", 10_000_000, 0, 0));
        Child later = (Child) period.source;
        // A later, shorter timeline re-clamps the attached period to 5,000,000 - 1 = 4,999,999
        // without creating it again. That is why the log keeps just prepare and create.
        later.listener.onTimelineChanged(new Tl("p", 5_000_000, 0, 0));
        assertEquals(4_999_999, period.startPositionOverrideUs);
        assertEquals(2, later.log.size());
        // Index 2 is the third timeline published in this test: the empty one, the first "p"
        // timeline, then the shorter one. The period uid there is still masked.
        assertSame(PLACEHOLDER_UID, published.get(2).getPeriod(0, new PeriodInfo(), true).uid);
    }

    @Test
    public void releaseResetAndEntryUpdate() {
        Child child = new Child(null);
        TimelineMediaSource source = prepared(child, false);
        MediaEntry entry = new MediaEntry();
        // An update before any timeline wraps the placeholder stub, so the new entry already shows
        // on the placeholder window.
        source.updateSourceInfo(entry);
        assertTrue(source.timelineState.timeline instanceof StubTimeline);
        assertSame(entry, source.timelineState.getWindow(0, new WindowInfo()).mediaEntry);

        MaskingPeriod period = source.createPeriod(PLACEHOLDER, null, 12_000_000);
        child.listener.onTimelineChanged(new Tl("p", 10_000_000, 0, 0));
        // After release the pending period is cleared, so the later 5,000,000 timeline leaves its
        // override at 9,999,999 and does not re-clamp it.
        source.releasePeriod(period);
        child.listener.onTimelineChanged(new Tl("p", 5_000_000, 0, 0));
        assertNull(source.pendingPeriod);
        assertEquals(9_999_999, period.startPositionOverrideUs);

        source.updateSourceInfo(new MediaEntry());
        source.updateSourceInfo(entry);
        // A repeated update replaces the wrapper instead of nesting one UpdatedEntryTimeline
        // inside another, and the placeholder period uid survives.
        assertFalse(((UpdatedEntryTimeline) source.timelineState.timeline).timeline instanceof UpdatedEntryTimeline);
        assertSame(entry, source.timelineState.getWindow(0, new WindowInfo()).mediaEntry);
        assertSame(PLACEHOLDER_UID, source.timelineState.getPeriod(0, new PeriodInfo(), true).uid);

        // After resetState, prepare prepares the child again. The next period then attaches at 0
        // with the real uid. Each update was also passed on to the child, three times in all.
        source.resetState();
        source.prepare(published::add);
        source.createPeriod(PLACEHOLDER, null, 0);
        child.listener.onTimelineChanged(new Tl("p", UNSET, 0, 0));
        assertEquals(List.of("prepare", "update", "create p@9999999", "release", "update", "update", "prepare", "create p@0"), child.log);
    }

    @Test
    public void initialTimelineUsedWithoutUidReplacement() {
        Child child = new Child(new Tl("p", UNSET, 0, 0));
        TimelineMediaSource source = prepared(child, false);
        // A child with an initial timeline has its uids used directly, so "p" is never replaced by
        // the placeholder.
        assertEquals("p", source.timelineState.getPeriod(0, new PeriodInfo(), true).uid);
        source.createPeriod(new PeriodId("p"), null, 500);
        child.listener.onTimelineChanged(child.initial);
        assertEquals(List.of("prepare", "create p@500"), child.log);
        // With no replaced uid recorded, maskPeriodId leaves "p" as it is.
        assertEquals("p", source.maskPeriodId(new PeriodId("p")).periodUid);
    }

    @Test
    public void maskingPeriodForwardsOnceAttachedAndReportsPrepared() {
        Child child = new Child(null);
        TimelineMediaSource source = prepared(child, false);
        List<MediaPeriod> prepared = new ArrayList<>();
        MaskingPeriod period = source.createPeriod(PLACEHOLDER, null, 0);
        // Before attachment, checkPrepareError and prepare are not passed to the child: the log
        // holds only one period prepare, logged after the timeline arrives.
        period.checkPrepareError();
        period.prepare(prepared::add, 0);
        child.listener.onTimelineChanged(new Tl("p", UNSET, 0, 0));
        // When the inner period reports prepared, the outer callback receives the masking period
        // itself, not the inner proxy.
        child.periodCallback.onPeriodPrepared(period.period);
        assertEquals(List.of(period), prepared);

        period.selectTracks(null, null, null, null, 0);
        period.checkPrepareError();
        period.discardBuffer(0);
        // Once attached, calls are forwarded and the proxy's answer of 7 comes back unchanged.
        assertEquals(7, period.seekToUs(1));
        assertEquals(7, period.seekWithParams(1, null));
        assertEquals(7, period.getBufferedPositionUs());
        period.getTrackGroups();
        // A period created after the timeline is known attaches at once, so its prepare goes
        // straight to the child.
        source.createPeriod(PLACEHOLDER, null, 5).prepare(prepared::add, 5);
        assertEquals(List.of("prepare", "create p@0", "prepare", "selectTracks", "checkPrepareError", "discardBuffer", "seekToUs",
                "seekWithParams", "getBufferedPositionUs", "getTrackGroups", "create p@5", "prepare"), child.log);
    }

    @Test
    public void startPositionClampedInsideKnownDurationOfAKnownPeriod() {
        // A start exactly at the 10,000,000 duration is still clamped to 9,999,999.
        assertEquals(9_999_999, pendingThen(PLACEHOLDER_UID, 10_000_000, new Tl("p", 10_000_000, 0, 0)).startPositionOverrideUs);
        // With a duration of 0, a start of 5 clamps to 0, not -1.
        assertEquals(0, pendingThen(PLACEHOLDER_UID, 5, new Tl("p", 0, 0, 0)).startPositionOverrideUs);
        assertEquals(3_000_000, pendingThen(PLACEHOLDER_UID, 3_000_000, new Tl("p", 10_000_000, 0, 0)).startPositionOverrideUs);
        // With an unknown duration, 12,000,000 is kept as it is.
        assertEquals(12_000_000, pendingThen(PLACEHOLDER_UID, 12_000_000, new Tl("p", UNSET, 0, 0)).startPositionOverrideUs);
        // A uid the reported timeline does not hold is never attached, and its override stays
        // unset.
        MaskingPeriod unknown = pendingThen("x", 0, new Tl("p", 10_000_000, 0, 0));
        assertNull(unknown.period);
        assertEquals(UNSET, unknown.startPositionOverrideUs);
    }

    @Test
    public void maskedTimelineMapsReplacedUidsToPlaceholders() {
        // The window uid "w" and period uid "p" are passed as the ones replaced, so they appear as
        // the placeholder uids. Both the placeholder and the real "p" still resolve to period 0.
        MaskedTimeline masked = new MaskedTimeline(new Tl("p", UNSET, 0, 0), "w", "p");
        PeriodInfo period = new PeriodInfo();
        assertSame(WindowInfo.SINGLE_WINDOW_UID, masked.getWindow(0, new WindowInfo()).uid);
        assertSame(PLACEHOLDER_UID, masked.getPeriod(0, period, true).uid);
        assertSame(PLACEHOLDER_UID, masked.getPeriodByUid(PLACEHOLDER_UID, period).uid);
        assertSame(PLACEHOLDER_UID, masked.getPeriodPosition(new WindowInfo(), period, 0, 0).first);
        assertEquals(0, masked.getIndexOfPeriod("p"));
        assertEquals(-1, masked.getIndexOfPeriod("q"));

        // With no replaced uids, the timeline passes through unchanged, and the placeholder uid
        // has no period index.
        MaskedTimeline plain = new MaskedTimeline(new Tl("p", UNSET, 0, 0), null, null);
        assertEquals("w", plain.getWindow(0, new WindowInfo()).uid);
        assertEquals(-1, plain.getIndexOfPeriod(PLACEHOLDER_UID));
    }
}
