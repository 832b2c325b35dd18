/*
 * Declares one Retrofit POST that sends a TripRequest body and receives the matching trips as a
 * list through an asynchronous Callback.
 */
package com.allenia.mobile.network.interfaces;

import com.allenia.mobile.api.model.request.TripRequest;
import com.allenia.mobile.api.model.response.TripResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface TripInterface {

    @POST("/rest/trip")
    void getTrips(@Body TripRequest request, Callback<List<TripResponse>> response);

}
