package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The date bounds are date keys, sent under their own field names, not the startDate and endDate
 * used elsewhere.
 */
public class DashboardSummaryRequest {

    @SerializedName("startDateKey")
    public long startDateKey;

    @SerializedName("endDateKey")
    public long endDateKey;

    @SerializedName("assetIds")
    public long[] assetIds;

}
