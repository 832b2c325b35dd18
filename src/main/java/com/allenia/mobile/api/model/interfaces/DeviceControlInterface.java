package com.allenia.mobile.api.model.interfaces;

import com.allenia.mobile.api.model.request.DeviceControlRequest;
import com.allenia.mobile.api.model.response.DeviceControlResponse;
import com.allenia.mobile.api.model.response.DeviceControlUpdateResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Both calls post the same DeviceControlRequest body and differ only in path and response type.
 */
public interface DeviceControlInterface {

    /**
     * Reads the current control status and returns status, error and message.
     */
    @POST("/rest/asset/control/status")
    void deviceControl(@Body DeviceControlRequest deviceControlRequest, Callback<DeviceControlResponse> callback);

    /**
     * Applies a control change and answers with a message reference.
     */
    @POST("/rest/asset/control")
    void deviceControlUpdate(@Body DeviceControlRequest deviceControlUpdateRequest, Callback<DeviceControlUpdateResponse> callback);

}
