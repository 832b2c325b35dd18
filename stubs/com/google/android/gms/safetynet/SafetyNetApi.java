// Stand-in for Google Play services' SafetyNetApi (play-services-safetynet): only the reCAPTCHA
// answer type the app reads.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        /** The user response token that the server checks with reCAPTCHA. */
        public String getTokenResult() {
            return tokenResult;
        }
    }
}
