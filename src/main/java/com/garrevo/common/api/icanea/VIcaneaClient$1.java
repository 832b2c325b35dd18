package com.garrevo.common.api.icanea;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*static*/ class VIcaneaClient$1 implements Callback<String> {
    VIcaneaClient owner;

    @Override
    public void success(String response, Response response2) {
        owner.setCanSend(true);
        this.owner.pendingMessages.clear();
    }

    @Override
    public void failure(RetrofitError error) {
        this.owner.pendingMessages.clear();
    }

    VIcaneaClient$1(VIcaneaClient owner_) {
        owner = owner_;
    }
}
