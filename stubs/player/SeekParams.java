// Stands in for the media player library's seek parameters.
package player;

public final class SeekParams {
}
