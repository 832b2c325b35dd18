package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filled only by DashboardSummaryResponseDeserializer, since the server sends a bare array and no
 * items key.
 */
public class DashboardSummaryResponse {

    @SerializedName("items")
    public List<DashboardSummaryResponseItem> items;

}
