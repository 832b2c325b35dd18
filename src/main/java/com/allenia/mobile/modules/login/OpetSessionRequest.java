/*
 * Gson-serialised body of the session login; a default Gson leaves out null fields, so the plain
 * login sends neither platform nor token.
 */
package com.allenia.mobile.modules.login;

import com.google.gson.annotations.SerializedName;

/**
 * Request model of the session login
 */
public class OpetSessionRequest {

    @SerializedName("username")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("platform")
    public String platform;

    /**
     * Holds the SafetyNet reCAPTCHA token, sent under the JSON key reCaptchaValue.
     */
    @SerializedName("reCaptchaValue")
    public String captchaToken;
}
