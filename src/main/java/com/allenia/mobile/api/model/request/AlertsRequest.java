package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Date range and asset filter for an alerts query.
 */
public class AlertsRequest {

    @SerializedName("firstDate")
    public long firstDate;

    @SerializedName("lastDate")
    public long lastDate;

    @SerializedName("assetIds")
    public List<Long> assetIds;

}
