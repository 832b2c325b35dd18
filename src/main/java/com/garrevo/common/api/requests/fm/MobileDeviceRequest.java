package com.garrevo.common.api.requests.fm;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that registers the phone of a personnel or driver user; Gson writes each field under
 * the name in its annotation.
 */
public class MobileDeviceRequest {

    /**
     * Sent as "phoneId". The Java name may change, but the annotation may not.
     */
    @SerializedName("phoneId")
    public String phoneId;
}
