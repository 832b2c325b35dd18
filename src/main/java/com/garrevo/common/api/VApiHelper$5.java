package com.garrevo.common.api;

import retrofit.RequestInterceptor;

/*static*/ class VApiHelper$5 implements RequestInterceptor {
    String token;

    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        request.addHeader("Accept", "application/json");
        request.addHeader("Connection", "keep-alive");
        if(token != null) {
            request.addHeader("vektor-token", token);
        }
    }

    VApiHelper$5(String t) {
        token = t;
    }
}
