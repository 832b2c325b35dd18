/*
 * Retrofit session calls, each asynchronous with the result delivered to its Callback. Both login
 * methods post a SessionRequest, one answered with an AccountListResponse and the other with a
 * SessionResponse. logout sends DELETE to the session path with no body, and
 * registerNotificationToken posts a TokenRequest.
 */
package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.requests.fm.SessionRequest;
import com.garrevo.common.api.requests.fm.TokenRequest;
import com.garrevo.common.api.responses.fm.AccountListResponse;
import com.garrevo.common.api.responses.fm.SessionResponse;
import com.garrevo.common.api.responses.fm.TokenResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;

public interface SessionInterface {
    @POST("/rest/user/session")
    public void loginWithAccountInfo(@Body SessionRequest request, Callback<SessionResponse> cb);

    @POST("/rest/user/verify/list")
    public void loginWithCredentials(@Body SessionRequest credentials, Callback<AccountListResponse> cb);

    @DELETE("/rest/user/session")
    public void logout(Callback<TokenResponse> cb);

    @POST("/rest/user/token")
    public void registerNotificationToken(@Body TokenRequest request, Callback<TokenResponse> cb);
}
