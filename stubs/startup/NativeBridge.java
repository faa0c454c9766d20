// Stands in for the engine's native bridge.
package startup;

public interface NativeBridge {
    void prefetchDefaultFontManager();
}
