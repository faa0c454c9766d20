// Stands in for Firebase's RemoteMessage.Notification.
package C3;

public final class m_2 {
    public final String a;
    public final String b;

    public m_2(String title, String body) {
        this.a = title;
        this.b = body;
    }
}
