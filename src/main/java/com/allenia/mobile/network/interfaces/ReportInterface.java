/*
 * Declares one Retrofit POST that sends a DashboardSummaryRequest body and delivers the asset trip
 * summary asynchronously to the given Callback.
 */
package com.allenia.mobile.network.interfaces;

import com.allenia.mobile.api.model.request.DashboardSummaryRequest;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ReportInterface {
    @POST("/rest/trip/summary/asset")
    void getDashboardSummary(@Body DashboardSummaryRequest request, Callback<DashboardSummaryResponse> response);
}
