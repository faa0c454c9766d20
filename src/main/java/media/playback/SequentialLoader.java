package media.playback;

/**
 * Something that loads media in order, such as a period.
 */
public interface SequentialLoader {
}
