package com.garrevo.common.api.requests.fm;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the account login: the chosen account string and the encoded password.
 */
public class SessionRequest {

    @SerializedName("accountInfo")
    public String accountInfo;

    /**
     * Must already be encoded when set, because nothing here encodes it.
     */
    @SerializedName("password")
    public String password;
}
