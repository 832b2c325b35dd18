package com.garrevo.common.api.icanea;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*static*/ class VIcaneaClient$2 implements Callback<String> {
    VIcaneaClient owner;

    @Override
    public void success(String response, Response response2) {
        owner.setCanSend(false);
        this.owner.pendingMessages.clear();
        this.owner.flush();
    }

    @Override
    public void failure(RetrofitError error) {
        this.owner.pendingMessages.clear();
    }

    VIcaneaClient$2(VIcaneaClient owner_) {
        owner = owner_;
    }
}
