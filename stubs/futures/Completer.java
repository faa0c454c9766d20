// Stands in for the futures library's completer.
package futures;

import java.util.concurrent.CompletableFuture;

public class Completer {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean set(Object value) {
        return future.complete(value);
    }
}
