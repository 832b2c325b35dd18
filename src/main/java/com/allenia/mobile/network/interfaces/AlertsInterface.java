/*
 * Declares two Retrofit calls that POST the same AlertsRequest body. One returns the asset alert
 * list and the other the alert count, each delivered asynchronously through its Callback.
 */
package com.allenia.mobile.network.interfaces;

import com.allenia.mobile.api.model.request.AlertsRequest;
import com.allenia.mobile.api.model.response.AlertCountResponse;
import com.allenia.mobile.api.model.response.AlertsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AlertsInterface {

    @POST("/rest/alert/assets/list")
    void getAlerts(@Body AlertsRequest request, Callback<List<AlertsResponse>> response);

    @POST("/rest/alert/assets/count")
    void getCount(@Body AlertsRequest request, Callback<AlertCountResponse> response);


}
