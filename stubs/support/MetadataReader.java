// Stands in for the emoji library's metadata reader.
package support;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MetadataReader {
    private static final int META = 0x6D657461;

    private MetadataReader() {}

    // Finds the meta table in the font's table directory: a 12-byte header, then 16-byte records
    // of tag, checksum, offset and length.
    public static ByteBuffer read(ByteBuffer font) throws IOException {
        int tables = font.getShort(4) & 0xFFFF;
        for (int i = 0; i < tables; i++) {
            int record = 12 + 16 * i;
            if (font.getInt(record) == META) {
                return font.slice(font.getInt(record + 8), font.getInt(record + 12));
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
