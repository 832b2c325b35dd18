// Stand-in for Google Play services' SafetyNetClient (play-services-safetynet): a reCAPTCHA check for
// a site key answers at once with a fresh random user response token in a real play-services Task
// (no Google service is reached); a missing site key fails the way the real client does.
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class SafetyNetClient {

    /** SafetyNetStatusCodes.RECAPTCHA_INVALID_SITEKEY */
    private static final int RECAPTCHA_INVALID_SITEKEY = 12007;

    private static final SecureRandom random = new SecureRandom();

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(RECAPTCHA_INVALID_SITEKEY, "Invalid site key")));
        }
        byte[] bytes = new byte[384];
        random.nextBytes(bytes);
        String token = "03A" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(token));
    }
}
