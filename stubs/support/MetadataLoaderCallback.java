// Stands in for the emoji library's metadata loader callback.
package support;

import common.EmojiMetadata;

public interface MetadataLoaderCallback {
    void onLoaded(EmojiMetadata metadata);

    void onFailed(Throwable failure);
}
