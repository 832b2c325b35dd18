package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.responses.fm.AssetInfoResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit 1 endpoint for the latest info of assets given by plate: one map per asset, keyed by
 * info name ("IDENTITY", "LATITUDE", ...).
 */
public interface AssetInfoInterface {

    /**
     * The body is a JSON array of plate strings. Each element of the answer is one asset's map.
     */
    @POST("/rest/asset/info")
    void findAssetInfo(@Body String[] plates, Callback<List<Map<String, AssetInfoResponse>>> callback);
}
