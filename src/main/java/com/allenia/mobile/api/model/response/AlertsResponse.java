package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One alert row, with upper-case column-style keys taken from the server.
 */
public class AlertsResponse {

    @SerializedName("MEASURE_DATE")
    public long measureDate;

    @SerializedName("GENERAL_ADDRESS")
    public String generalAddress;

    @SerializedName("ASSET_ID")
    public long assetId;

    @SerializedName("EVENT_TYPE_IDENTITY")
    public String eventTypeIdentity;

    @SerializedName("NUMERIC_ATTR_1")
    public int numericAttr1;

    @SerializedName("NUMERIC_ATTR_2")
    public int numericAttr2;

    /**
     * This key starts with ANUMERIC, not NUMERIC, so renaming it would stop the value from
     * binding.
     */
    @SerializedName("ANUMERIC_ATTR_2")
    public int anumericAttr2;

}
