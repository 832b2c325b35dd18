package com.garrevo.common.api.icanea;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit 1 endpoint of the Icanea service: posts the queued messages in one request.
 */
public interface VIcaneaInterface {

    /**
     * Retrofit 1 runs a void method with a Callback asynchronously and answers on that callback.
     */
    @POST("/icanea/messages")
    void sendIcaneaMessage(@Body ArrayList<VIcaneaRequestModel> messages, Callback<String> callback);
}
