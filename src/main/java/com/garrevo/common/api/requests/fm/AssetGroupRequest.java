package com.garrevo.common.api.requests.fm;

import com.google.gson.annotations.SerializedName;

/**
 * Filters of the asset group search; empty strings match every group.
 */
public class AssetGroupRequest {

    /**
     * By default Gson omits a null field, so send "" to match every group.
     */
    @SerializedName("code")
    public String code;

    @SerializedName("description")
    public String description;

    @SerializedName("name")
    public String name;
}
