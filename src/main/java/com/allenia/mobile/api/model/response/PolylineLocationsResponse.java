package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a route polyline.
 */
public class PolylineLocationsResponse {

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

}
