// Stands in for Flutter's MethodChannel.MethodCallHandler.
package handlers;

import channel.MethodCall;
import channel.MethodResult;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
