package com.garrevo.common.api.models.fm;

import com.google.gson.annotations.SerializedName;

/**
 * Turkish and English text of one event type, stored in the user settings under its key.
 */
public class EventTypeLocalizationModel {

    /**
     * The key under which the user settings store this type's texts.
     */
    @SerializedName("key")
    public String key;

    @SerializedName("turkish")
    public String turkish;

    @SerializedName("english")
    public String english;
}
