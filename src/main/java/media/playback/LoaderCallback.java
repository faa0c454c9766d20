package media.playback;

/**
 * Told about a sequential loader's progress.
 */
public interface LoaderCallback {
}
