/*
 * Gson model of the session login reply, read from keys prefixed with UserInfo$ plus top-level
 * error and message fields. It implements ISessionResponse so that LoginActivity can pass it to
 * saveSession, and the session id serves as both the session id and the token.
 */
package com.allenia.mobile.modules.login;

import com.google.gson.annotations.SerializedName;
import com.garrevo.common.api.responses.interfaces.ISessionResponse;

import java.util.List;

/**
 * Response of the session login
 */
public class OpetSessionResponse implements ISessionResponse {
    @SerializedName("UserInfo$sessionId")
    public String sessionId;

    @SerializedName("UserInfo$accountId")
    public String accountId;

    @SerializedName("UserInfo$cn")
    public String cn;

    @SerializedName("UserInfo$userTypeList")
    public List<String> userTypeList;

    @SerializedName("UserInfo$uid")
    public String userId;

    /**
     * A string, which LoginActivity compares with "true" rather than reading as a boolean.
     */
    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The session id is the token sent in the Authorization header.
     */
    @Override
    public String getToken() {
        return sessionId;
    }
}
