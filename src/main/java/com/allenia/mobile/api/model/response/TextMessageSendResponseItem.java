package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The fields are private with no accessors shown, so only reflection-based Gson fills them.
 */
public class TextMessageSendResponseItem {

    @SerializedName("messageId")
    private long messageId;

    @SerializedName("asset")
    private String asset;

    @SerializedName("deviceStatus")
    private String deviceStatus;

}
