package media.playback;

/**
 * A stream of samples of one selected track.
 */
public interface SampleStream {
}
