/*
 * Sets up a Retrofit 1 RestAdapter over OkHttp that adds a token to each request through
 * VApiHelper's interceptor. It also defines two Retrofit callbacks: one logs the outcome of a
 * device registration call, and one hands a menu response on to a UserManagementCallback. The
 * adapter exists only after init has run.
 */
package com.garrevo.common.api.userManagement;

import com.squareup.okhttp.OkHttpClient;
import com.garrevo.common.BuildConfig;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.userManagement.menu.responses.MenuParentResponse;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

import timber.log.Timber;

public class UserManagementHelper {

    // Read from the system property "opet.usermanagement.endpoint", so runs and tests can point it
    // at another server; the default is the user management service.
    private static String endpointUrl = System.getProperty("opet.usermanagement.endpoint", "https://secure2.fleet.example");

    /**
     * Null until init runs; each init call replaces it with a new adapter.
     */
    private RestAdapter restAdapter;

    private UserManagementHelper() {
    }

    /**
     * The token is fixed into the interceptor when the adapter is built, so a new token takes
     * effect only after init is called again. Full HTTP logging is on only when
     * BuildConfig.debugEnabled is set.
     */
    public void init(String token) {

        OkHttpClient httpClient = new OkHttpClient();

        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(VApiHelper.getTokenInterceptor(token))
                .setEndpoint(endpointUrl)
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build();
    }

    static class DeviceRegisterCallback implements Callback<BaseResponse> {
        @Override
        public void success(BaseResponse baseResponse, Response response) {
            if (baseResponse != null) {
                // Only the exact, case-sensitive description "OK" counts as success; anything else
                // is logged as a warning, and a null body is ignored.
                if (baseResponse.description.equals("OK")) {
                    Timber.i("DEVICE_REGISTER: %s", baseResponse.description);
                } else {
                    Timber.w("DEVICE_REGISTER_ERROR: %s", baseResponse.description);
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Timber.e("DEVICE_REGISTER_ERROR: %s", retrofitError.getMessage());
        }
    }

    static class MenuCallback implements Callback<MenuParentResponse> {
        /**
         * Must be set before a successful response arrives, since success calls it; a failure is
         * only logged and does not reach it.
         */
        UserManagementCallback callback;

        @Override
        public void success(MenuParentResponse menuParentResponse, Response response) {
            if (menuParentResponse != null) {
                this.callback.onMenuLoaded(menuParentResponse);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Timber.e("getMenu failed: %s", retrofitError.getMessage());
        }
    }
}
