// Stands in for the font provider client.
package provider;

import android.content.Context;

import fonts.FontInfo;

public interface FontFetcher {
    FontInfo fetch(Context context);
}
