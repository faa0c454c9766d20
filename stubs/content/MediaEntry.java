// Stands in for the media player library's media item.
package content;

public final class MediaEntry {
}
