/*
 * Static gateway for the fleet service calls: asset groups, vehicles in those groups, and live
 * info for one asset or for all visible assets. A static initializer builds one shared Retrofit
 * RestAdapter when the class loads, and every fetch method creates its service proxy from it. Each
 * fetch starts an asynchronous call and forwards success or failure unchanged to the caller's
 * callback. fetchAllAssetInfo alone can skip the network and answer at once.
 */
package com.allenia.mobile.model.util.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.interfaces.fm.AssetGroupInterface;
import com.garrevo.common.api.interfaces.fm.AssetInfoInterface;
import com.garrevo.common.api.interfaces.fm.GetVehiclesInAGroupInterface;
import com.garrevo.common.api.requests.fm.AssetGroupRequest;
import com.garrevo.common.api.responses.fm.AssetGroupResponse;
import com.garrevo.common.api.responses.fm.AssetInfoResponse;
import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class VUserNetworkHelper
{

  /**
   * Shared by all fetch methods and replaced whenever createRestAdapter runs.
   */
  private static RestAdapter restAdapter;

  /**
   * Runs once at class load, before any fetch method can reach restAdapter.
   */
  static
  {
    createRestAdapter();
  }

  public static void fetchAssetGroups(final Callback<List<AssetGroupResponse>> callback)
  {
    AssetGroupInterface service = restAdapter.create(AssetGroupInterface.class);

    AssetGroupRequest assetGroupRequest = new AssetGroupRequest();
    // All three filter fields are sent as empty strings.
    assetGroupRequest.code = "";
    assetGroupRequest.description = "";
    assetGroupRequest.name = "";

    service.findAssetGroups(assetGroupRequest, new Callback<List<AssetGroupResponse>>()
    {
      @Override
      public void success(List<AssetGroupResponse> assetGroupResponses, Response response)
      {
        callback.success(assetGroupResponses, response);
      }

      @Override
      public void failure(RetrofitError error)
      {
        callback.failure(error);
      }
    });
  }

  public static void fetchAssetInfo(final VAsset vAsset, final Callback<List<Map<String, AssetInfoResponse>>> callback)
  {
    AssetInfoInterface assetInfoService = restAdapter.create(AssetInfoInterface.class);
    // Asks for a single asset, keyed by its plate.
    assetInfoService.findAssetInfo(new String[]{vAsset.getPlate()}, new Callback<List<Map<String, AssetInfoResponse>>>()
      {
        @Override
        public void success(List<Map<String, AssetInfoResponse>> assetInfoResponses, Response response)
        {
          callback.success(assetInfoResponses, response);
        }

        @Override
        public void failure(RetrofitError error)
        {
          callback.failure(error);
        }
      }
    );
  }

  public static void fetchAllAssetInfo(final Callback<List<Map<String, AssetInfoResponse>>> callback)
  {
    AssetInfoInterface assetInfoService = restAdapter.create(AssetInfoInterface.class);
    // The user_type flag decides whether all assets may be fetched; a missing key reads as false.
    Context appContext = VUser.getInstance().getContext().getApplicationContext();
    SharedPreferences keyval = SharedPreferenceManager.getPreferences(appContext, "data_sc_pref");
    boolean type = keyval.getBoolean("user_type", false);

    if (!type)
    {
      // A toast must be shown on the main thread, so it is posted to the main looper while this
      // branch carries on at once.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          Context context = VUser.getInstance().getContext();
          CharSequence text = context.getString(R.string.TOO_MANY_ASSETS);
          int duration = Toast.LENGTH_LONG;

          Toast toast = Toast.makeText(context, text, duration);
          toast.show();
        }
      });

      // Callers get success with an empty list and a null Response on their own thread, so a
      // callback that reads the Response must check it for null.
      ArrayList<Map<String, AssetInfoResponse>> assetInfoResponses = new ArrayList<Map<String, AssetInfoResponse>>();
      callback.success(assetInfoResponses, null);
    }
    else
    {
      // Requests info for all of VUser's visible asset keys in one call.
      assetInfoService.findAssetInfo(VUser.getInstance().getVisibleAssetKeys(), new Callback<List<Map<String, AssetInfoResponse>>>()
         {
           @Override
           public void success(List<Map<String, AssetInfoResponse>> assetInfoResponses, Response response)
           {
             callback.success(assetInfoResponses, response);
           }

           @Override
           public void failure(RetrofitError error)
           {
             callback.failure(error);
           }
         }
           );
    }
  }

  public static void fetchVehiclesInGroups(final List<AssetGroupResponse> assetGroupResponses, final Callback<List<GetVehiclesInAGroupResponse>> callback)
  {
    // Group ids keep the order of the responses; a null list throws here.
    List<Long> groupIds = new ArrayList<Long>();
    for(AssetGroupResponse agr : assetGroupResponses)
    {
      groupIds.add(agr.groupId);
    }

    GetVehiclesInAGroupInterface getVehiclesInAGroupInterface = restAdapter.create(GetVehiclesInAGroupInterface.class);

    getVehiclesInAGroupInterface.findAllAssets(groupIds,
      new Callback<List<GetVehiclesInAGroupResponse>>()
      {
        @Override
        public void success(List<GetVehiclesInAGroupResponse> getVehiclesInAGroupResponses, Response response)
        {
          callback.success(getVehiclesInAGroupResponses, response);
        }

        @Override
        public void failure(RetrofitError e)
        {
          callback.failure(e);
        }
      }
    );
  }

  /**
   * Rebuilding reads VApiHelper's endpoint and auth interceptor again; only fetches started
   * afterwards use the new adapter.
   */
  public static void createRestAdapter()
  {
    OkHttpClient okClient = new OkHttpClient();
    // Reads may wait up to 60000 ms before the call fails.
    okClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);
    Gson gson = new GsonBuilder().create();
    GsonConverter converter = new GsonConverter(gson);

    RestAdapter.Builder builder = new RestAdapter.Builder()
      .setRequestInterceptor(VApiHelper.getAuthInterceptor())
      .setConverter(converter)
      .setEndpoint(VApiHelper.getInstance().getEndpoint())
      .setClient(new OkClient(okClient));

    restAdapter = builder.build();
  }
}
