package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Only a message reference comes back from a control update.
 */
public class DeviceControlUpdateResponse {

    @SerializedName("messageRef")
    public String messageRef;

}
