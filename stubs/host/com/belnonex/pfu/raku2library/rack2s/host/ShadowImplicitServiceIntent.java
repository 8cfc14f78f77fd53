package com.belnonex.pfu.raku2library.rack2s.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host stand-in, not app code: a Robolectric shadow of android.app.ContextImpl that checks a
 * service intent by Android's own rule. Robolectric refuses every intent without a component or
 * package ("Service Intent must be explicit"), whatever the app targets; Android refuses it only
 * for apps that target API 21 and up, and for older targets only logs a warning. The app targets
 * 19 and starts net.ConnectionManager by action (net/ScanSnapBroadcastReceiver,
 * activity/ConnectToPcActivity). Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceIntent extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        super.validateServiceIntent(service);
    }
}
