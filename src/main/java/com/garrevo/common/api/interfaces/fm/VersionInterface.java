/*
 * Asynchronous version check: a GET whose appName and platform arguments become query parameters,
 * answered with a VersionResponse.
 */
package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.responses.fm.VersionResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface VersionInterface {

    @GET("/report/app/mobile/version")
    public void checkVersion(@Query("appName") String appName, @Query("platform") String platform, Callback<VersionResponse> cb);
}
