package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a control status query.
 */
public class DeviceControlResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;

}
