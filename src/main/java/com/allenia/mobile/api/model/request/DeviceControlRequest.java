package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Names the asset and the control code and status to query or apply.
 */
public class DeviceControlRequest {

    @SerializedName("assetId")
    public long assetId;

    @SerializedName("controlCode")
    public String controlCode;

    @SerializedName("controlStatus")
    public String controlStatus;

}
