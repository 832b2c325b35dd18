package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.allenia.mobile.api.model.TripsModel;

import java.util.List;

/**
 * Trips grouped under one asset identity.
 */
public class TripResponse {

    @SerializedName("assetIdentity")
    public String assetIdentity;

    @SerializedName("trips")
    public List<TripsModel> trips;

}
