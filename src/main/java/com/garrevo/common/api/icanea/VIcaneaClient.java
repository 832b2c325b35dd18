/*
 * Queues messages and posts them as one batch through a lazily built text-header adapter whose
 * endpoint comes from a system property. flush sends a snapshot of the queue, and the sending flag
 * stops a second batch from starting before the first one's callback runs. Sent messages leave the
 * queue on success or on a conversion error, while other failures keep them for the next flush.
 * The enable and disable callbacks set canSend and clear pendingMessages, and a successful disable
 * also triggers a flush.
 */
package com.garrevo.common.api.icanea;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.garrevo.common.BuildConfig;
import com.garrevo.common.api.VApiHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import timber.log.Timber;

public class VIcaneaClient {
    ArrayList<VIcaneaRequestModel> pendingMessages = new ArrayList<VIcaneaRequestModel>();
    private RestAdapter restAdapter;
    private boolean canSend;
    private boolean sending;
    private ArrayList<VIcaneaRequestModel> messageQueue = new ArrayList<VIcaneaRequestModel>();

    private static final Object lock = new Object();

    /**
     * Recreates the list if it was set to null, so this never returns null.
     */
    public ArrayList<VIcaneaRequestModel> getMessageQueue() {
        if (this.messageQueue == null)
            this.messageQueue = new ArrayList<VIcaneaRequestModel>();
        return messageQueue;
    }

    /**
     * Built once on first use and reused for every flush.
     */
    public RestAdapter getRestAdapter() {
        if (this.restAdapter == null)
            this.restAdapter = createRestAdapter();
        return restAdapter;
    }

    /**
     * Read timeout is 30 s, and write and connect timeouts are 60 s. No auth token is sent because
     * the text interceptor gets null.
     */
    public RestAdapter createRestAdapter() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        return new RestAdapter.Builder()
                .setRequestInterceptor(VApiHelper.createTextInterceptor(null))
                .setConverter(new GsonConverter(new GsonBuilder().create()))
                // Read from the system property "opet.icanea.endpoint", so runs and tests can point it
                // at another server; the default is the Icanea service.
                .setEndpoint(System.getProperty("opet.icanea.endpoint", "http://203.0.113.10:10575"))
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
    }


    /**
     * Does nothing when the queue is empty or a batch is already in flight.
     */
    public void flush() {
        if (this.messageQueue.size() == 0 || sending)
            return;

        sending = true;
        // Only the messages sent now leave the queue; those queued meanwhile wait for the next flush.
        final ArrayList<VIcaneaRequestModel> sent = new ArrayList<VIcaneaRequestModel>(messageQueue);
        VIcaneaInterface icaneaInterface = getRestAdapter().create(VIcaneaInterface.class);
        icaneaInterface.sendIcaneaMessage(sent, new Callback<String>() {

            @Override
            public void success(String body, Response response) {
                // removeAll drops each queued element equal to one in the snapshot, leaving any
                // messages added during the request.
                getMessageQueue().removeAll(sent);
                sending = false;
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("ICANEA_PERIODIC_ERROR : %s", error.getMessage());
                sending = false;
                // A conversion error means a body could not be (de)serialized, so resending the
                // same batch would fail again and it is dropped. Network and HTTP errors keep it
                // queued for the next flush.
                if (error.getKind() == RetrofitError.Kind.CONVERSION) {
                    getMessageQueue().removeAll(sent);
                }
            }

        });
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    /**
     * Static, so it reaches its client only through the owner field.
     */
    static class EnableSendCallback implements Callback<String> {
        VIcaneaClient owner;

        @Override
        public void success(String body, Response response) {
            owner.setCanSend(true);
            this.owner.pendingMessages.clear();
        }

        @Override
        public void failure(RetrofitError error) {
            this.owner.pendingMessages.clear();
        }

        EnableSendCallback(VIcaneaClient owner) {
            this.owner = owner;
        }
    }

    static class DisableSendCallback implements Callback<String> {
        VIcaneaClient owner;

        @Override
        public void success(String body, Response response) {
            owner.setCanSend(false);
            this.owner.pendingMessages.clear();
            // Once sending is disabled, pushes whatever is still queued.
            this.owner.flush();
        }

        @Override
        public void failure(RetrofitError error) {
            this.owner.pendingMessages.clear();
        }

        DisableSendCallback(VIcaneaClient owner) {
            this.owner = owner;
        }
    }
}
