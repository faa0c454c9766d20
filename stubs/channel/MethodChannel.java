// Stands in for Flutter's MethodChannel.
package channel;

import engine.FlutterEngine;

import handlers.CallHandler;

public final class MethodChannel {
    private final FlutterEngine engine;
    private final String name;

    public MethodChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /**
     * Appended to engine.sentToDart; Flutter encodes and sends it.
     */
    public void invokeMethod(String method, Object arguments) {
        engine.sentToDart.add(new FlutterEngine.DartCall(name, method, arguments));
    }
}
