/*
 * Declares one Retrofit GET that puts the asset identity into the URL path and dateKey into the
 * query, returning daily records asynchronously.
 */
package com.allenia.mobile.network.interfaces;

import com.garrevo.common.api.models.fm.AssetDailyModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AssetDailyInterface {

    @GET("/rest/daily/{assetIdentity}/asset")
    void getDaily(@Path("assetIdentity") String assetIdentity, @Query("dateKey") String dateKey, Callback<List<AssetDailyModel>> response);

}
