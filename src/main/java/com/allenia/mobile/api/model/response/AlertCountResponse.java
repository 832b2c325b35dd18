package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The count is read from an upper-case COUNT key.
 */
public class AlertCountResponse {

    @SerializedName("COUNT")
    public int count;

}
