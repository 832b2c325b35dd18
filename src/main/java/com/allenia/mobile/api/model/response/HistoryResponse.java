package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One history record; most keys are flattened paths joined with dollar signs, while carPlate sits
 * at the top level.
 */
public class HistoryResponse {

    @SerializedName("carPlate")
    public String carPlate;

    @SerializedName("VehicleContext$postalCode")
    public String postalCode;

    @SerializedName("VehicleContext$activeZoneNumber")
    public int activeZoneNumber;

    @SerializedName("VehicleContext$periodicSpeed")
    public int periodicSpeed;

    @SerializedName("VehicleContext$ignitionOn")
    public int ignitionOn;

    /**
     * The key keeps the server spelling periodAccelaration, so correcting it would stop the value
     * from binding.
     */
    @SerializedName("VehicleContext$periodAccelaration")
    public int periodAcceleration;

    @SerializedName("VehicleContext$immobilizer")
    public int immobilizer;

    @SerializedName("VehicleContext$speed")
    public int speed;

    @SerializedName("VehicleContext$totalVehicleHours")
    public int totalVehicleHours;

    @SerializedName("VehicleContext$fuelLevelLt")
    public int fuelLevelLt;

    @SerializedName("VehicleContext$latitude")
    public double latitude;

    @SerializedName("VehicleContext$geoCountry")
    public String geoCountry;

    @SerializedName("VehicleContext$longitude")
    public double longitude;

    /**
     * systemId is read as a double.
     */
    @SerializedName("VehicleContext$systemId")
    public double systemId;

    @SerializedName("VehicleContext$measureDate")
    public long measureDate;

    @SerializedName("VehicleContext$generalAddress")
    public String generalAddress;

    /**
     * Event type identity is nested three levels deep in the source record.
     */
    @SerializedName("VehicleContext$businessEvent$eventType$identity")
    public String eventTypeIdentity;

}
