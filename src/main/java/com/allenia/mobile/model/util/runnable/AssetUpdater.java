/*
 * Keeps one VAsset current by polling while the app's main screens are visible. Each run fetches
 * the asset's live info by plate, updates every returned asset and notifies observers, then
 * requests the last day's dashboard summary for it and reposts itself on the main looper 30
 * seconds later. When neither RootActivity nor SingleAssetRootActivity is resumed, run only
 * reposts itself after 20 seconds, so polling picks up again without another start.
 */
package com.allenia.mobile.model.util.runnable;

import android.os.Handler;
import android.os.Looper;

import com.allenia.mobile.api.ApiHelper;
import com.allenia.mobile.api.model.request.DashboardSummaryRequest;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.network.VUserNetworkHelper;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.network.interfaces.ReportInterface;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.responses.fm.AssetInfoResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetUpdater implements Runnable
{
  private VAsset asset;
  private HashSet<AssetObserver> observers;
  /**
   * Built from VUser's context at construction, so VUser must already hold a context; every repost
   * lands on the main thread.
   */
  private Handler handler = new Handler(VUser.getInstance().getContext().getMainLooper());

  public AssetUpdater(VAsset asset)
  {
    this.asset = asset;
    this.observers = new HashSet<>();
  }

  private void fetchAssetSummary()
  {
    DateTime now = new DateTime();
    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");

    // The request covers two day keys: the day before today and today.
    DateTime startDate = now.minusDays(1);

    DashboardSummaryRequest request = new DashboardSummaryRequest();
    request.endDateKey = Long.parseLong(formatter.print(now));
    request.startDateKey = Long.parseLong(formatter.print(startDate));

    // Only this updater's asset is requested.
    long [] assetIds= new long[1];
    assetIds[0] = asset.getAssetId();

    request.assetIds = assetIds;

    ApiHelper helper = (ApiHelper) VApiHelper.getInstance();
    RestAdapter restAdapter = helper.createReportRestAdapter();
    ReportInterface reportInterface = restAdapter.create(ReportInterface.class);
    final Callback callback = new Callback<DashboardSummaryResponse>()
    {
      @Override
      public void failure(RetrofitError error)
      {
      }

      @Override
      public void success(DashboardSummaryResponse dashboardSummaryResponse, Response response)
      {
        List<DashboardSummaryResponseItem> items = dashboardSummaryResponse.items;

        // Only the first item is used; a null or empty list, like a failed request, leaves the
        // asset unchanged and notifies nobody.
        if(items != null && items.size() >= 1)
        {
          DashboardSummaryResponseItem item = dashboardSummaryResponse.items.get(0);
          AssetUpdater.this.asset.updateFromSummary(item);
          AssetUpdater.this.notifyObservers(false, null);
        }
      }
    };

    reportInterface.getDashboardSummary(request, callback);
  }

  public void addObserver(AssetObserver assetInfoUpdateObserver)
  {
    this.observers.add(assetInfoUpdateObserver);
  }

  /**
   * Observers are called directly on the thread calling this method, not posted.
   */
  public void notifyObservers(final boolean hasError, final String errorMessage)
  {
    for (AssetObserver observer : observers)
    {
      observer.onUpdateResult(hasError, errorMessage);
    }
  }

  @Override
  public void run()
  {
    // Paused screens keep the loop alive by checking again every 20000 ms.
    if (!RootActivity.resumed && !SingleAssetRootActivity.resumed)
    {
      handler.postDelayed(this, 20000);
      return;
    }

    // This lowers the priority of the thread run() is on, unless it is the main thread, where
    // this handler and the activity's own call run it.
    if (Looper.myLooper() != Looper.getMainLooper())
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    if (handler != null)
      VUserNetworkHelper.fetchAssetInfo(this.asset, new Callback<List<Map<String, AssetInfoResponse>>>()
      {
        @Override
        public void success(List<Map<String, AssetInfoResponse>> assetInfoResponses, Response response)
        {
          try
          {
            // A null list still counts as success but skips the summary request.
            if (assetInfoResponses == null)
            {
              AssetUpdater. this.notifyObservers(false, null);
            }
            else
            {
              for (Map<String, AssetInfoResponse> assetInfo : assetInfoResponses)
              {
                // Each map's IDENTITY value picks the asset to update, which can be any asset
                // VUser knows by that name, not only this updater's.
                String identity = assetInfo.get("IDENTITY").value;
                VAsset asset = VUser.getInstance().getAssetByName(identity);
                asset.updateFromInfo(assetInfo);
              }

              AssetUpdater. this.notifyObservers(false, null);
              // The summary is requested only after the info update, and its result notifies
              // observers a second time.
              fetchAssetSummary();
            }

            // An exception skips this and is reported below, where polling goes on as well.
            if (handler != null)
            {
              handler.postDelayed(AssetUpdater. this, 30000);
            }
          }
          catch (Exception e)
          {
            AssetUpdater. this.notifyObservers(true, e.getMessage());
            handler.postDelayed(AssetUpdater. this, 30000);
          }
        }

        @Override
        public void failure(RetrofitError error)
        {
          // Errors are reported and polling goes on at the normal 30000 ms pace.
          String message = "Failure in get item info " + error.getMessage();
          AssetUpdater. this.notifyObservers(true, message);
          if (handler != null)
          {
            handler.postDelayed(AssetUpdater. this, 30000);
          }
        }
      });
  }
}
