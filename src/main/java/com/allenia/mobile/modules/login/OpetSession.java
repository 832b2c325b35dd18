/*
 * Retrofit interface for the session login; both methods POST the request body to the same path
 * and return the parsed reply through an asynchronous callback.
 */
package com.allenia.mobile.modules.login;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Interface for the authentication process
 */
public interface OpetSession {

    @POST("/rest/opet/session")
    void loginWithAccountInfo(@Body OpetSessionRequest request, Callback<OpetSessionResponse> callback);

    @POST("/rest/opet/session")
    void loginWithAccountInfoWithCaptcha(@Body OpetSessionRequest request, Callback<OpetSessionResponse> callback);
}
