package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;

/**
 * One vehicle of an asset group.
 */
public class GetVehiclesInAGroupResponse {

    @SerializedName("vehicleId")
    public long vehicleId;

    /**
     * Matches AssetGroupResponse.groupId, never its id. This is how a vehicle finds its group.
     */
    @SerializedName("groupId")
    public long groupId;

    @SerializedName("plate")
    public String plate;

    @SerializedName("displayName")
    public String displayName;
}
