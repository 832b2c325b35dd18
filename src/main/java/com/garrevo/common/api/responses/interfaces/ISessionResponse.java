package com.garrevo.common.api.responses.interfaces;

/**
 * A signed-in session as VApiHelper keeps it: the session id, and the token that the request
 * interceptors send in the Authorization header.
 */
public interface ISessionResponse {

    String getSessionId();

    /**
     * May equal getSessionId(), as in SessionResponse. Use this one for the header.
     */
    String getToken();
}
