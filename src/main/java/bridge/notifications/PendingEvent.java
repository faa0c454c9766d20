/*
 * A value type that pairs a method name with its payload map; equality, hash code and text form
 * are all built from both fields. The payload must not be null, while the method may be.
 */
package bridge.notifications;

import checks.NullChecks;

import java.util.Map;

public final class PendingEvent {
    public final String method;
    public final Map payload;

    public PendingEvent(String method, Map payload) {
        NullChecks.checkParameter(payload, "payload");
        this.method = method;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PendingEvent)) {
            return false;
        } else {
            PendingEvent event = (PendingEvent)other;
            // Two events are equal only when both their methods and their payload maps compare
            // equal; map equality compares entries, not identity.
            if (!NullChecks.areEqual(this.method, event.method)) {
                return false;
            } else {
                return NullChecks.areEqual(this.payload, event.payload);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as method * 31 + payload, using the same fields as equals; a null method hashes as 0.
        return (this.method == null ? 0 : this.method.hashCode()) * 31 + this.payload.hashCode();
    }

    @Override
    public final String toString() {
        // Prints both fields, so the whole payload map ends up in the string.
        return "PendingEvent(method=" + this.method + ", payload=" + this.payload + ")";
    }
}
