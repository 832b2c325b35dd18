/*
 * Builds Retrofit adapters and the request interceptors that add headers to each call, around one
 * process-wide helper whose subclass supplies the endpoint. setInstance must run before any
 * adapter is built or getAuthInterceptor is called, since both go through getInstance().
 * getAuthInterceptor copies the session token when an adapter is built, so adapters created before
 * setSession send no Authorization header, while getRequestInterceptor reads the token on every
 * request. Every adapter uses OkHttp with per-method timeouts and Gson conversion. Logging is full
 * only when BuildConfig.debugEnabled is true, and certificate pinning applies when a subclass
 * enables it.
 */
package com.garrevo.common.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.OkHttpClient;
import com.garrevo.common.BuildConfig;
import com.garrevo.common.api.responses.interfaces.ISessionResponse;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public abstract class VApiHelper {
    private static VApiHelper instance;
    private ISessionResponse session;
    /**
     * Static and mutable: the auth and vektor-token interceptors read it at request time, so
     * setting it affects existing adapters too.
     */
    public static String privateIp;

    /**
     * Returns null until setInstance is called.
     */
    public static VApiHelper getInstance() {
        return instance;
    }

    /**
     * JSON headers with no Authorization, for calls made before a session exists.
     */
    public static RequestInterceptor getPublicInterceptor() {
        return createAuthInterceptor(null);
    }

    /**
     * The token is captured once here, and a null token leaves Authorization out. privateIp is
     * checked again on each request.
     */
    public static RequestInterceptor createAuthInterceptor(final String token) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json");
                request.addHeader("Connection", "keep-alive");

                if (token != null) {
                    request.addHeader("Authorization", token);
                }

                if (privateIp != null) {
                    request.addHeader("Client-Private-Ip", privateIp);
                }
            }
        };
    }

    /**
     * Same pattern with text/plain types and no Client-Private-Ip header.
     */
    public static RequestInterceptor createTextInterceptor(final String token) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "text/plain");
                request.addHeader("Content-Type", "text/plain");
                request.addHeader("Connection", "keep-alive");

                if (token != null) {
                    request.addHeader("Authorization", token);
                }

            }
        };
    }

    /**
     * Sends the token in a vektor-token header instead of Authorization; otherwise it behaves like
     * createAuthInterceptor.
     */
    private static RequestInterceptor createVektorTokenInterceptor(final String token) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json");
                request.addHeader("Connection", "keep-alive");

                if (token != null) {
                    request.addHeader("vektor-token", token);
                }

                if (privateIp != null) {
                    request.addHeader("Client-Private-Ip", privateIp);
                }
            }
        };
    }

    /**
     * Unlike getAuthInterceptor, this looks up the current session token on every request, so it
     * follows login and logout without rebuilding the adapter. It needs an instance set, adds a
     * fixed jmx-server header and sends no Client-Private-Ip.
     */
    public static RequestInterceptor getRequestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json");
                request.addHeader("Connection", "keep-alive");
                request.addHeader("jmx-server", "VEKTORSER12");
                request.addHeader("Authorization", VApiHelper.getInstance().getToken());
            }
        };
    }

    /**
     * Takes a snapshot of the token at call time. For example, before setSession it is null, so
     * that adapter never sends Authorization.
     */
    public static RequestInterceptor getAuthInterceptor() {
        return createAuthInterceptor(getInstance().getToken());
    }

    public static RequestInterceptor getTokenInterceptor(String token) {
        return createVektorTokenInterceptor(token);
    }

    public static void setInstance(VApiHelper helper) {
        instance = helper;
    }

    /**
     * Timeouts are 30 s to connect and 60 s to read and write. The endpoint comes from the
     * registered instance, not necessarily from this object.
     */
    public RestAdapter createRestAdapter() {

        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        applyCertificatePinning(httpClient);

        return new RestAdapter.Builder()
                .setRequestInterceptor(getAuthInterceptor())
                .setConverter(new GsonConverter(new GsonBuilder().create()))
                .setEndpoint(getInstance().getEndpoint())
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(httpClient))
                .build();
    }

    /**
     * Same settings as createRestAdapter, but with the caller's base URL in place of
     * getEndpoint().
     */
    public RestAdapter createRestAdapterForEndpoint(String endpoint) {

        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        applyCertificatePinning(httpClient);

        return new RestAdapter.Builder()
                .setRequestInterceptor(getAuthInterceptor())
                .setConverter(new GsonConverter(new GsonBuilder().create()))
                .setEndpoint(endpoint)
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(httpClient))
                .build();
    }

    public RestAdapter createGsonRestAdapter() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        applyCertificatePinning(httpClient);

        return new RestAdapter.Builder()
                .setRequestInterceptor(getAuthInterceptor())
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(getEndpoint())
                .build();
    }

    /**
     * Allows 120 s each for connect, read and write, and uses the same non-escaping Gson.
     */
    public RestAdapter createLongTimeoutRestAdapter() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(120, TimeUnit.SECONDS);
        httpClient.setReadTimeout(120, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(120, TimeUnit.SECONDS);
        applyCertificatePinning(httpClient);

        return new RestAdapter.Builder()
                .setRequestInterceptor(getAuthInterceptor())
                .setConverter(new GsonConverter(gson))
                .setEndpoint(getEndpoint())
                .setLogLevel(BuildConfig.debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(httpClient))
                .build();
    }

    public abstract String getEndpoint();

    /**
     * Null until setSession runs; getToken then returns null as well.
     */
    public ISessionResponse getSession() {
        return this.session;
    }

    public String getToken() {
        return getSession() == null ? null : getSession().getToken();
    }

    /**
     * Pins pair by index, so hosts[i] uses sha1Pins[i] and sha1Pins needs at least as many entries
     * as hosts. When pinning is disabled or no hosts exist, the client gets no pinner.
     */
    protected void applyCertificatePinning(OkHttpClient httpClient) {
        if (!this.isCertificatePinningEnabled()) {
            return;
        }

        String[] hosts = BuildConfig.hosts;
        if (hosts.length == 0) {
            // No hosts to pin
            return;
        }

        CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
        for (int i = 0; i < hosts.length; i++) {
            certificatePinnerBuilder.add(hosts[i], BuildConfig.sha1Pins[i]);
        }
        httpClient.setCertificatePinner(certificatePinnerBuilder.build());
    }

    /**
     * A new or null session affects adapters built afterwards and getRequestInterceptor calls, not
     * adapters already built through getAuthInterceptor.
     */
    public void setSession(ISessionResponse session) {
        this.session = session;
    }

    /**
     * The base returns false, so pinning is skipped unless a subclass overrides this.
     */
    public boolean isCertificatePinningEnabled() {
        return false;
    }
}
