package com.allenia.mobile.api.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Route query for a single asset, which is given by identity, not by numeric id.
 */
public class PolylineLocationsRequest {

    @SerializedName("startDate")
    public long startDate;

    @SerializedName("endDate")
    public long endDate;

    @SerializedName("assetIdentity")
    public String assetIdentity;

}
