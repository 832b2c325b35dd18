package com.garrevo.common.api.models.fm;

import com.google.gson.annotations.SerializedName;

/**
 * One daily record of an asset: when its day started, in epoch milliseconds, and the kilometres
 * driven that day.
 */
public class AssetDailyModel {

    /**
     * Epoch milliseconds need a long: an int overflows after about 24.8 days (2^31 ms).
     */
    @SerializedName("startTime")
    public long startTime;

    @SerializedName("lastKm")
    public long lastKm;
}
