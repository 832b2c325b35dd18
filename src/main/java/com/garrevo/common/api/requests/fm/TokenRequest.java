/*
 * Plain data holder for a request body: twelve public string fields that Gson writes and reads
 * under the JSON keys named in their @SerializedName annotations, so renaming a field leaves the
 * wire format unchanged.
 */
package com.garrevo.common.api.requests.fm;

import com.google.gson.annotations.SerializedName;

public class TokenRequest {
    /**
     * Every field starts null, and a default Gson instance leaves null fields out of the JSON.
     */
    @SerializedName("token")
    public String token;

    @SerializedName("mobileId")
    public String mobileId;

    @SerializedName("platform")
    public String platform;

    @SerializedName("pushToken")
    public String pushToken;

    @SerializedName("language")
    public String language;

    @SerializedName("application")
    public String application;

    @SerializedName("userIdentity")
    public String userIdentity;

    @SerializedName("sessionToken")
    public String sessionToken;

    @SerializedName("osVersion")
    public String osVersion;

    @SerializedName("deviceCode")
    public String deviceCode;

    @SerializedName("softwareVersion")
    public String softwareVersion;

    @SerializedName("imei")
    public String imei;

}
