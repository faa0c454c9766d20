// Stands in for an event upload job; subclasses do the upload.
package upload;

import sync.SyncGuard;

public abstract class UploadTask implements Runnable {
    public SyncGuard guard;
}
