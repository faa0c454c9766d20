// Stands in for a font provider's answer: a result code and the font file's uri.
package fonts;

import android.net.Uri;

public class FontInfo {
    public final int resultCode;
    public final Uri uri;

    public FontInfo(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
