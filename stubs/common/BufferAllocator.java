// Stands in for the media player library's buffer allocator.
package common;

public final class BufferAllocator {
}
