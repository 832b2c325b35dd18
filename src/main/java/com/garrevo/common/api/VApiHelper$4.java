package com.garrevo.common.api;

import retrofit.RequestInterceptor;

/*static*/ class VApiHelper$4 implements RequestInterceptor {
    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Connection", "keep-alive");
        request.addHeader("jmx-server", "VEKTORSER12");
        request.addHeader("Authorization", VApiHelper.getInstance().getToken());
    }

    VApiHelper$4() {
    }
}
