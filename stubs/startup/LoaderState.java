// Stands in for the engine loader's state.
package startup;

public class LoaderState {
    public NativeBridge flutterJNI;
}
