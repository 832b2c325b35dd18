package com.garrevo.common.api.userManagement;

import com.squareup.okhttp.OkHttpClient;
import com.garrevo.common.BuildConfig;
import com.garrevo.common.api.VApiHelper;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Holds a Retrofit adapter that is null until init is called with a token. The constructor is
 * private, so instances come only from inside this class.
 */
public class UserManagementHelper {

    private static String endpointUrl = "https://secure2.fleet.example";

    private RestAdapter restAdapter;

    private UserManagementHelper() {
    }

    public void init(String token) {

        OkHttpClient okClient = new OkHttpClient();

        // Reads give up after 30 seconds, while writes and connects are allowed 60.
        okClient.setReadTimeout(30, TimeUnit.SECONDS);
        okClient.setWriteTimeout(60, TimeUnit.SECONDS);
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        // Every request made through this adapter carries the token interceptor built from the
        // token passed to init. Full request logging is on only when debugEnabled is set in the
        // build config.
        restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(VApiHelper.getTokenInterceptor(token))
                .setEndpoint(endpointUrl)
                .setClient(new OkClient(okClient))
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build();
    }
}
