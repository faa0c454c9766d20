// Stands in for a capture request that waits on a completer.
package capture;

import futures.Completer;

public class PendingRequest {
    public Completer completer;
}
