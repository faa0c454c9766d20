/*
 * An IllegalStateException that carries a non-null reason code, which can also be read from the
 * reason field.
 */
package bridge.notifications;

import checks.NullChecks;

public final class BridgeStateException extends IllegalStateException {
    public final String reason;

    public BridgeStateException(String reason) {
        super(reason);
        NullChecks.checkParameter(reason, "reason");
        this.reason = reason;
    }
}
