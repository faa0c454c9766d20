package media.playback;

/**
 * The groups of tracks a prepared period exposes.
 */
public final class TrackGroups {
}
