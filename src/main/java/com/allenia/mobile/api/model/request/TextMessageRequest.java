package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The dates here are int, unlike the long dates in the other requests.
 */
public class TextMessageRequest {

    @SerializedName("assetIds")
    public List<Long> assetIds;

    @SerializedName("startDate")
    public int startDate;

    @SerializedName("endDate")
    public int endDate;

    @SerializedName("contentLike")
    public String contentLike;

    @SerializedName("messageStates")
    public List<String> messageStates;

    @SerializedName("firstResultPosition")
    public int firstResultPosition;

    /**
     * An empty contentLike and zero dates and offset are sent unless the caller overwrites them;
     * the asset and state lists stay null.
     */
    public TextMessageRequest() {
        contentLike = "";
        startDate = 0;
        endDate = 0;
        firstResultPosition = 0;
    }

}
