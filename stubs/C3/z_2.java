// Stands in for Firebase's RemoteMessage: the message bundle, its cached data map and its notification.
package C3;

import T.f_2;

import android.os.Bundle;

public final class z_2 {
    public final Bundle X;
    public f_2 Y;

    public z_2(Bundle bundle) {
        this.X = bundle;
    }

    public m_2 a() {
        String title = X.getString("gcm.notification.title");
        String body = X.getString("gcm.notification.body");
        return title == null && body == null ? null : new m_2(title, body);
    }
}
