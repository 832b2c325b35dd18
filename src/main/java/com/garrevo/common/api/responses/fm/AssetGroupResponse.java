package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;

/**
 * One asset group of the user. id keys the group in VUser; groupId is the id its vehicles are
 * asked for with, and the vehicles name their group by it.
 */
public class AssetGroupResponse {

    /**
     * Not the same as groupId. VUser keys groups by id, while vehicles are fetched and matched by
     * groupId.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("groupId")
    public long groupId;

    @SerializedName("name")
    public String name;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("label")
    public String label;

    @SerializedName("description")
    public String description;

    @SerializedName("color")
    public String color;
}
