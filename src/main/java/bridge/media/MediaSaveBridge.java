/*
 * Inserts a MediaStore row named timeline_ plus the current millis, writes the bytes to it through
 * the resolver and returns its content URI. Video MIME types go to the video collection and every
 * other type goes to images. On API 29 and up the row is marked pending until the write is done.
 */
package bridge.media;

import bridge.notifications.BridgeStateException;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes downloaded bytes into MediaStore. From API 29 the entry is inserted pending and published
 * once written.
 */
public final class MediaSaveBridge {
    public final Context context;

    public MediaSaveBridge(Context context) {
        this.context = context;
    }

    public final Uri save(byte[] bytes, String mimeType) throws IOException {
        ContentResolver resolver = this.context.getContentResolver();
        boolean pending = Build.VERSION.SDK_INT >= 29;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "timeline_" + System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (pending) {
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = resolver.insert(collection, values);
        // A null insert and a publish update that does not touch exactly one row both raise
        // media_store_publish_failed.
        if (uri == null) {
            throw new BridgeStateException("media_store_publish_failed");
        }
        // Try-with-resources closes the stream before the pending flag is cleared, so the row is
        // published only after its bytes are written.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        if (pending) {
            ContentValues publish = new ContentValues();
            publish.put(MediaStore.MediaColumns.IS_PENDING, 0);
            if (resolver.update(uri, publish, null, null) != 1) {
                throw new BridgeStateException("media_store_publish_failed");
            }
        }
        return uri;
    }
}
