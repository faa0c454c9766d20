// Stands in for the support library's font file mapping.
package support;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FontFiles {
    private FontFiles() {}

    // Maps the file behind uri read-only, or returns null when it cannot be opened. The resolver
    // opens both files and provider descriptors as FileInputStreams.
    public static MappedByteBuffer map(Context context, Uri uri) {
        try (FileInputStream in = (FileInputStream) context.getContentResolver().openInputStream(uri)) {
            FileChannel channel = in.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }
}
