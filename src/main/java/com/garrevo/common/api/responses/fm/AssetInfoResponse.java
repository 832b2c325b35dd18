package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an asset's info map, e.g. "LATITUDE" -> {"value": "41.01"}. Every value is text.
 */
public class AssetInfoResponse {

    /**
     * Always kept as text, so readers must parse numbers such as "41.01" themselves.
     */
    @SerializedName("value")
    public String value;
}
