// Stand-in for Google Play services' SafetyNet entry point (play-services-safetynet): hands out the
// SafetyNetClient stand-in that answers reCAPTCHA checks, so the captcha login runs without Play services.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
