package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Accounts a user name and password may sign in to (POST /rest/user/verify/list). Each entry is a
 * "key=value,key=value" string as AccountSelectionActivity takes it in its "account_info" extra.
 */
public class AccountListResponse {

    /**
     * Null when the server omits the field. Gson does not make an empty list for it.
     */
    @SerializedName("accountInfo")
    public ArrayList<String> accountInfo;
}
