/*
 * Callback that is told when a media period has finished preparing.
 */
package media.playback;

public interface PeriodCallback extends LoaderCallback {
    void onPeriodPrepared(MediaPeriod period);
}
