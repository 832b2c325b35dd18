/*
 * Loads the user's asset groups and the vehicles in them, and tells AssetObservers on the main
 * thread when the load ends. loadAssets first fetches groups and stores each through
 * VAssetGroup.getOrUpdate, then fetches vehicles for those groups and adds each VAsset to its
 * group. A pending counter tracks the vehicle request; when finishRequest brings it to zero,
 * VUser's asset info fetch starts, the load is marked ready and success is reported. Group or
 * vehicle failures end the load with an error result instead.
 */
package com.allenia.mobile.model.util.runnable;

import android.os.Handler;
import android.os.Looper;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VAssetGroup;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.network.VUserNetworkHelper;
import com.garrevo.common.api.responses.fm.AssetGroupResponse;
import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetOperation
{

  /**
   * ready is true only after a complete load; inProgress is true from loadAssets until the load
   * ends either way.
   */
  private volatile boolean ready = false;
  private volatile boolean inProgress = false;
  /**
   * Changed only inside the synchronized begin, finish and fail methods.
   */
  private volatile int pendingCount = 0;
  private HashSet<AssetObserver> observers;

  public AssetOperation()
  {
    this.observers = new HashSet<>();
  }

  public void addObserver(AssetObserver assetObserver)
  {
    // An observer added after a completed load is called at once with success and still gets later
    // results.
    if (this.isReady())
    {
      assetObserver.onUpdateResult(false, null);
    }

    observers.add(assetObserver);
  }

  public void removeObserver(AssetObserver assetObserver)
  {
    observers.remove(assetObserver);
  }

  public void loadAssets()
  {
    // Clearing ready first makes observers added during this load wait for its result.
    setReady(false);
    setInProgress(true);
    VUserNetworkHelper.fetchAssetGroups(new Callback<List<AssetGroupResponse>>()
    {
      @Override
      public void success(List<AssetGroupResponse> assetGroupResponses, Response response)
      {
        try
        {
          for (AssetGroupResponse r : assetGroupResponses)
          {
            // Groups without a displayName fall back to their name before being stored.
            if (r.displayName == null)
            {
              r.displayName = r.name;
            }

            VAssetGroup.getOrUpdate(r);
          }

          // Counts the one vehicle request that follows. finishRequest balances it on success,
          // failRequest on failure.
          beginRequest();

          VUserNetworkHelper.fetchVehiclesInGroups(assetGroupResponses, new Callback<List<GetVehiclesInAGroupResponse>>()
          {
            @Override
            public void success(List<GetVehiclesInAGroupResponse> assets, Response response)
            {
              try
              {
                for (GetVehiclesInAGroupResponse vAsset : assets)
                {
                  VAsset asset = VAsset.getOrUpdate(vAsset);
                  // Every vehicle's groupId must match a group loaded above. If one does not,
                  // the load fails below.
                  VUser.getInstance().getGroupById(vAsset.groupId).addAsset(asset);
                }

                finishRequest();
              }
              catch (Exception e)
              {
                String stackTrace = this.getClass().getCanonicalName() + ":success() [" + e.getLocalizedMessage() + "]";
                failRequest(stackTrace);
              }
            }

            @Override
            public void failure(RetrofitError error)
            {
              String message = "Failure in get asset " + error.getMessage();
              failRequest(message);
            }
          });
        }
        catch (Exception e)
        {
        }
      }

      @Override
      public void failure(RetrofitError error)
      {
        setInProgress(false);
        // pendingCount is left alone here, since no vehicle request was counted yet.
        notifyObservers(true, error.getMessage());
      }
    });
  }

  /**
   * With one load the count goes from 1 to 0 here; if two loads overlap it reaches 2, and only the
   * second finish runs the block.
   */
  public synchronized void finishRequest()
  {
    --pendingCount;
    if (pendingCount == 0)
    {
      // The info fetch starts only after vehicles are registered, since fetchInfo looks each asset
      // up by name in VUser.
      VUser.assetInfoOperation.fetchInfo();
      setInProgress(false);
      setReady(true);
      notifyObservers(false, null);
    }
  }

  /**
   * Balances beginRequest for a vehicle request that failed: the load ends, not ready, and
   * observers hear the error.
   */
  public synchronized void failRequest(String errorMessage)
  {
    --pendingCount;
    setInProgress(false);
    notifyObservers(true, errorMessage);
  }

  public synchronized void beginRequest()
  {
    ++pendingCount;
  }

  public synchronized boolean isReady()
  {
    return this.ready;
  }

  public synchronized boolean isInProgress()
  {
    return this.inProgress;
  }

  public synchronized void setReady(boolean status)
  {
    this.ready = status;
  }

  public synchronized void setInProgress(boolean inProgress)
  {
    this.inProgress = inProgress;
  }

  /**
   * Posting to the main looper makes observers run on the main thread while the caller continues.
   */
  public void notifyObservers(final boolean hasError, final String errorMessage)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        Iterator iterator = observers.iterator();
        while (iterator.hasNext())
        {
          AssetObserver observer = (AssetObserver)iterator.next();
          observer.onUpdateResult(hasError, errorMessage);
        }
      }
    });
  }
}
