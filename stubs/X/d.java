// Stands in for AndroidX's NotificationCompat.BigTextStyle.
package X;

public final class d {
    public CharSequence c;
}
