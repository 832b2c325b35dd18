package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Message sent to every listed asset, with a type, text content and a coordinate pair.
 */
public class SendTextRequest {

    @SerializedName("assetIds")
    public List<Long> assetIds;

    @SerializedName("messageType")
    public String messageType;

    @SerializedName("content")
    public String content;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

}
