// Stands in for the engine's input throttle.
package plugin;

public class InputThrottle {
    public boolean scheduled;
}
