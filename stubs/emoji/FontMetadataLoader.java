// Stands in for the emoji library's loader of a requested font and its metadata.
package emoji;

import android.content.Context;

import fonts.FontInfo;
import provider.FontFetcher;
import support.MetadataLoaderCallback;

public class FontMetadataLoader {
    public final Object lock = new Object();
    public MetadataLoaderCallback callback;
    public final FontFetcher fontFetcher;
    public final Context context;

    public FontMetadataLoader(Context context, FontFetcher fontFetcher, MetadataLoaderCallback callback) {
        this.context = context;
        this.fontFetcher = fontFetcher;
        this.callback = callback;
    }

    /**
     * Returns the provider's answer unchecked, where the emoji library throws when the fetch
     * fails.
     */
    public FontInfo fetchFont() {
        return fontFetcher.fetch(context);
    }

    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
