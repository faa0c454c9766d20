/*
 * The contract for one period of media: prepare it with a callback, select tracks and streams,
 * seek, discard buffered data and report how far data is buffered, with all positions in
 * microseconds.
 */
package media.playback;

import player.SeekParams;

import selection.TrackSelection;

public interface MediaPeriod extends SequentialLoader {
    void prepare(PeriodCallback callback, long positionUs);

    TrackGroups getTrackGroups();

    long selectTracks(TrackSelection[] selections, boolean[] retainFlags, SampleStream[] streams, boolean[] resetFlags, long positionUs);

    void checkPrepareError();

    void discardBuffer(long positionUs);

    long seekToUs(long positionUs);

    long seekWithParams(long positionUs, SeekParams seekParameters);

    long getBufferedPositionUs();

}
