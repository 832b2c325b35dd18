/*
 * Data holder for a device description sent as JSON: eight public string fields, each written by
 * Gson under the key in its @SerializedName annotation and null until the caller fills it.
 */
package com.garrevo.common.api.userManagement.oauth.requests;

import com.google.gson.annotations.SerializedName;

public class OAuthDeviceRequest {

    @SerializedName("deviceCode")
    public String deviceCode;

    @SerializedName("osVersion")
    public String osVersion;

    @SerializedName("softwareVersion")
    public String softwareVersion;

    @SerializedName("imei")
    public String imei;

    @SerializedName("language")
    public String language;

    @SerializedName("pushToken")
    public String pushToken;

    @SerializedName("sessionToken")
    public String sessionToken;

    @SerializedName("platform")
    public String platform;

}
