/*
 * Retrofit declarations that post a MobileDeviceRequest body to either a personnel or a driver
 * path. Each void method runs asynchronously and reports to its Callback.
 */
package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.requests.fm.MobileDeviceRequest;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface MobileDeviceInterface {
    @POST("/oauth/personnel/mobile/phoneId")
    public void registerPersonnelMobileDevice(@Body MobileDeviceRequest request, Callback<JSONObject> callback);

    @POST("/oauth/driver/mobile/phoneId")
    public void registerDriverMobileDevice(@Body MobileDeviceRequest request, Callback<JSONObject> callback);
}
