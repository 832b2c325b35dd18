package com.garrevo.common.api.icanea;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.garrevo.common.BuildConfig;
import com.garrevo.common.api.VApiHelper;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class VIcaneaClient {
    ArrayList<VIcaneaRequestModel> pendingMessages = new ArrayList<VIcaneaRequestModel>();
    private RestAdapter restAdapter;
    private boolean canSend;
    private boolean sending;
    private ArrayList<VIcaneaRequestModel> messageQueue = new ArrayList<VIcaneaRequestModel>();

    private static final Object lock = new Object();

    public ArrayList<VIcaneaRequestModel> getMessageQueue() {
        if (this.messageQueue == null)
            this.messageQueue = new ArrayList<VIcaneaRequestModel>();
        return messageQueue;
    }

    public RestAdapter getRestAdapter() {
        if (this.restAdapter == null)
            this.restAdapter = createRestAdapter();
        return restAdapter;
    }

    public RestAdapter createRestAdapter() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        return new RestAdapter.Builder()
                .setRequestInterceptor(VApiHelper.createTextInterceptor(null))
                .setConverter(new GsonConverter(new GsonBuilder().create()))
                .setEndpoint("http://203.0.113.10:10575")
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
    }


    public void flush() {
        if (this.messageQueue.size() == 0)
            return;

        VIcaneaInterface ifaz = getRestAdapter().create(VIcaneaInterface.class);
        ifaz.sendIcaneaMessage(messageQueue, new Callback<String>() {

            @Override
            public void success(String response, Response response2) {
                getMessageQueue().clear();
                sending = false;
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.log("ICANEA_PERIODIC_ERROR : %s", error.getMessage());
                sending = false;
                if (error.getKind() == RetrofitError.Kind.CONVERSION) {
                    getMessageQueue().clear();
                }
            }

        });
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

}
