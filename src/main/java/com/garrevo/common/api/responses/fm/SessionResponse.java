package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;
import com.garrevo.common.api.responses.interfaces.ISessionResponse;

import java.util.List;

/**
 * Response of the login with an account (POST /rest/user/session). A null sessionId means the
 * login was refused.
 */
public class SessionResponse implements ISessionResponse {

    /**
     * Null when the login was refused, so check it before keeping the session.
     */
    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("userTypes")
    public List<String> userTypes;

    @SerializedName("assetKey")
    public String assetKey;

    @SerializedName("customerCode")
    public String customerCode;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The session id is the token sent in the Authorization header.
     */
    @Override
    public String getToken() {
        // Returns the same value as getSessionId(), so the session id and the Authorization token
        // never differ.
        return sessionId;
    }
}
