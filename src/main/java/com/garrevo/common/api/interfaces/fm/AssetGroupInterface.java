package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.requests.fm.AssetGroupRequest;
import com.garrevo.common.api.responses.fm.AssetGroupResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit 1 endpoint for the user's asset groups.
 */
public interface AssetGroupInterface {

    /**
     * The answer is a bare JSON array of groups, not an object wrapping one.
     */
    @POST("/rest/asset/group/list")
    void findAssetGroups(@Body AssetGroupRequest request, Callback<List<AssetGroupResponse>> callback);
}
