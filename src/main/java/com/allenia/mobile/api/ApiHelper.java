package com.allenia.mobile.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.allenia.mobile.api.model.gson.DashboardSummaryResponseDeserializer;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.garrevo.common.api.VApiHelper;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiHelper extends VApiHelper {

    public RestAdapter createReportRestAdapter() {
        // The adapter uses this Gson instead of a default one, so DashboardSummaryResponse bodies
        // go through the custom deserializer that reads a top-level array.
        final Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(DashboardSummaryResponse.class, new DashboardSummaryResponseDeserializer())
                .create();

        // All three timeouts are one minute, so a stalled report request can hold its callback for
        // up to a minute per phase.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(1, TimeUnit.MINUTES);
        client.setWriteTimeout(1, TimeUnit.MINUTES);
        client.setConnectTimeout(1, TimeUnit.MINUTES);

        // Requests from this adapter go to the report generator base URL, not to getEndpoint(),
        // while still carrying the shared auth interceptor.
        return new RestAdapter.Builder()
                .setRequestInterceptor(VApiHelper.getAuthInterceptor())
                .setConverter(new GsonConverter(gson))
                .setEndpoint(getReportGeneratorUrl())
                .setClient(new OkClient(client))
                .build();
    }

    /**
     * Read from the system property "opet.report.url", so runs and tests can point it at another
     * server; the default is the production report generator.
     */
    public String getReportGeneratorUrl() {
        return System.getProperty("opet.report.url", "https://fleet.example/report-generator/");
    }

    /**
     * Base URL for the main service, separate from the report generator URL used by
     * createReportRestAdapter. Read from the system property "opet.api.endpoint", whose default is
     * the production service.
     */
    @Override
    public String getEndpoint() {
        return System.getProperty("opet.api.endpoint", "https://fleet.example/fm/");
    }
}
