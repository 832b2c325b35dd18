/*
 * Declares Retrofit calls for an asset's past movement: a GET for trip history over a date range
 * and a POST for route locations by date, each answering asynchronously through its Callback.
 */
package com.allenia.mobile.network.interfaces;

import com.allenia.mobile.api.model.request.PolylineLocationsRequest;
import com.allenia.mobile.api.model.response.HistoryResponse;
import com.allenia.mobile.api.model.response.PolylineLocationsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HistoryInterface {

    /**
     * The asset identity fills the path, and both dates are sent as plain query strings, so the
     * caller chooses their format.
     */
    @GET("/rest/history/{assetIdentity}/asset")
    void getTripHistory(@Path("assetIdentity") String assetIdentity,
                        @Query("startDate") String startDate,
                        @Query("endDate") String endDate,
                        Callback<List<HistoryResponse>> response);

    @POST("/rest/trip/locationsByDate")
    void getPolylines(@Body PolylineLocationsRequest request, Callback<List<PolylineLocationsResponse>> response);

}
