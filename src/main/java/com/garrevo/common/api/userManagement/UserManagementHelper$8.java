package com.garrevo.common.api.userManagement;

import app.log.AppLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs the outcome of a device registration call. Only a description of exactly "OK" counts as
 * success; any other text is logged as a warning.
 */
class UserManagementHelper$8 implements Callback<BaseResponse> {
    @Override
    public void success(BaseResponse baseResponse, Response response) {
        if (baseResponse != null) {
            // A null description throws here, because equals is called on it.
            if (baseResponse.description.equals("OK")) {
                AppLog.info("DEVICE_REGISTER: %s", baseResponse.description);
            } else {
                AppLog.warn("DEVICE_REGISTER_ERROR: %s", baseResponse.description);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        AppLog.error("DEVICE_REGISTER_ERROR: %s", retrofitError.getMessage());
    }
}
