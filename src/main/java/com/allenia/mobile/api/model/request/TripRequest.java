package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Trips are filtered by asset identities, which are strings, not numeric ids.
 */
public class TripRequest {

    @SerializedName("startDate")
    public long startDate;

    @SerializedName("endDate")
    public long endDate;

    @SerializedName("assetIdentities")
    public List<String> assetIdentities;

}
