package com.garrevo.common.api.userManagement;

import com.garrevo.common.api.userManagement.menu.responses.MenuParentResponse;

import app.log.AppLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Forwards a loaded menu to the stored callback. A null body and a failed call are never passed
 * on; a failure is only logged.
 */
class UserManagementHelper$9 implements Callback<MenuParentResponse> {
    UserManagementCallback callback;

    @Override
    public void success(MenuParentResponse menuParentResponse, Response response) {
        if (menuParentResponse != null) {
            // Throws if callback was never assigned.
            this.callback.onMenuLoaded(menuParentResponse);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        AppLog.error("getMenu failed: %s", retrofitError.getMessage());
    }
}
