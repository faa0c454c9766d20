/*
 * Advances a notification id by one, for example 41 to 42; at Integer.MAX_VALUE the sum overflows
 * negative, and masking off the sign bit turns it into 0.
 */
package bridge.notifications;

import java.util.function.IntUnaryOperator;

/**
 * The next notification id; it wraps to 0 instead of going negative.
 */
public final class NextNotificationId implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int id) {
        return (id + 1) & Integer.MAX_VALUE;
    }
}
