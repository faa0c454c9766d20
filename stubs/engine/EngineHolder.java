// Stands in for the engine's holder of its loader.
package engine;

public class EngineHolder {
    public Object loader;
}
