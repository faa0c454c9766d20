// Stands in for the emoji library's metadata repository: the typeface and its meta table.
package common;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public class EmojiMetadata {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public EmojiMetadata(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
