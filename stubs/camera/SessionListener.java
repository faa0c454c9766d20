// Stands in for the camera session's state listener.
package camera;

public interface SessionListener {
    void notifyClosed(SessionListener listener);
}
