// Stands in for Firebase's token request: gets or makes the app's token and completes the source.
package A0;

import Z2.h_2;

import com.google.firebase.messaging.FirebaseMessaging;

public final class m_2 implements Runnable {
    public final int kind;
    public final FirebaseMessaging messaging;
    public final h_2 source;

    public m_2(int kind, FirebaseMessaging messaging, h_2 source) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            source.setResult(FirebaseMessaging.k.token(messaging.app.name));
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
