// Stands in for the media player library's track selection.
package selection;

public interface TrackSelection {
}
