package com.allenia.mobile.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One trip of an asset, as listed in TripResponse.trips.
 */
public class TripsModel {

    @SerializedName("startDate")
    public long startDate;

    @SerializedName("endDate")
    public long endDate;

    @SerializedName("startAddress")
    public String startAddress;

    @SerializedName("endAddress")
    public String endAddress;

    @SerializedName("startLatitude")
    public double startLatitude;

    @SerializedName("endLatitude")
    public double endLatitude;

    @SerializedName("startLongitude")
    public double startLongitude;

    @SerializedName("endLongitude")
    public double endLongitude;

    @SerializedName("distance")
    public double distance;

    @SerializedName("duration")
    public int duration;

    /**
     * The start and end record ids are carried as the server sends them and are not interpreted
     * here.
     */
    @SerializedName("startRecordId")
    public long startRecordId;

    @SerializedName("endRecordId")
    public long endRecordId;

}
