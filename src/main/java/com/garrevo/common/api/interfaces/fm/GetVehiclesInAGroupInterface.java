package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit 1 endpoint for the vehicles of the given groups, all in one list.
 */
public interface GetVehiclesInAGroupInterface {

    /**
     * The ids go as a JSON array. Each returned vehicle names its group by groupId.
     */
    @POST("/rest/asset/group/vehicles")
    void findAllAssets(@Body List<Long> groupIds, Callback<List<GetVehiclesInAGroupResponse>> callback);
}
