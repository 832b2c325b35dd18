package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Per-asset totals for the requested dashboard period.
 */
public class DashboardSummaryResponseItem {

    @SerializedName("assetId")
    public long assetId;

    @SerializedName("assetIdentity")
    public String assetIdentity;

    @SerializedName("totalKm")
    public long totalKm;

    @SerializedName("movingTime")
    public long movingTime;

    @SerializedName("idlingTime")
    public long idlingTime;

    /**
     * Fuel level is an int, while the other totals are long.
     */
    @SerializedName("fuelLevel")
    public int fuelLevel;

    @SerializedName("overallScore")
    public long overallScore;

    @SerializedName("totalFuelConsumption")
    public long totalFuelConsumption;

    @SerializedName("violationCount")
    public long violationCount;

}
