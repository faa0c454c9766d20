/*
 * Boots the app roughly as a device process would and plays two notification channel calls from
 * the Dart side. It first creates every content provider listed in the package's manifest, then
 * launches the main activity with the launcher intent. If a call leaves a permission prompt open,
 * it grants the requested permissions and passes the result back before waiting for the reply.
 * Nothing is asserted: the printed replies and the list of calls the engine sent to Dart are the
 * output.
 */
package com.ixtalin.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app under Robolectric and plays the Dart side once (see README). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at process start.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // asSubclass throws ClassCastException if a listed provider class does not extend
            // ContentProvider. create(provider) passes the manifest's own ProviderInfo, so the
            // authority matches.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (String method : new String[] {"getInitialNotification", "registerForRemoteNotifications"}) {
            Dart reply = Dart.call(activity, "timeline/notifications", method, null);
            ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
            // A reply that already arrived needs no prompt handling. A call that is still waiting
            // is only unblocked here when a prompt was actually requested.
            if (!reply.answered && prompt != null) {
                System.out.println("user allows " + String.join(", ", prompt.requestedPermissions));
                shadowOf(app).grantPermissions(prompt.requestedPermissions);
                // Grants the permissions in the shadow application first, so later permission
                // checks pass. Then it delivers a single PERMISSION_GRANTED result for the
                // prompt's request code.
                Dart.answerPermissions(activity, prompt.requestCode, prompt.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            }
            // await keeps running the main looper until the reply arrives, and fails after ten
            // seconds.
            System.out.println(method + " -> " + reply.await());
        }
        for (FlutterEngine.DartCall call : activity.getFlutterEngine().sentToDart) {
            System.out.println("Dart received " + call);
        }
    }
}
