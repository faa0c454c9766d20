// Stands in for the support library's typeface builder.
package support;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TypefaceBuilder {
    // A Typeface is built from a path, so the first font is copied to a cache file first.
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) throws IOException {
        File file = File.createTempFile("font", null, context.getCacheDir());
        // Takes fonts[0] and throws; the support library picks the closest style, returns null.
        try (InputStream in = context.getContentResolver().openInputStream(fonts[0].uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Typeface.create(Typeface.createFromFile(file), style);
        } finally {
            file.delete();
        }
    }
}
