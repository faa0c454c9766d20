// Stands in for Flutter's engine: routes Dart's calls to the channel handlers and records what is sent to Dart.
package engine;

import channel.MethodCall;
import channel.MethodResult;

import handlers.CallHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlutterEngine {
    /** One call that the Android side sent to Dart. */
    public record DartCall(String channel, String method, Object arguments) {}

    public final Map<String, CallHandler> handlers = new HashMap<>();
    public final List<DartCall> sentToDart = new ArrayList<>();

    /** What the Dart side does to call a channel; a channel with no handler is not implemented. */
    public void callFromDart(String channel, MethodCall call, MethodResult result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
