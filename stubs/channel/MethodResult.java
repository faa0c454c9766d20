// Stands in for Flutter's MethodChannel.Result.
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
