/*
 * Refreshes the live info of the user's visible assets and reports each outcome to AssetObservers
 * on the main thread. start launches a timer that, every 30 seconds while RootActivity or
 * SingleAssetRootActivity is resumed, asks VUser to refresh its selection. fetchInfo calls
 * VUserNetworkHelper.fetchAllAssetInfo, applies each returned map to the matching VAsset, sets
 * updating and notifies observers.
 */
package com.allenia.mobile.model.util.runnable;

import android.os.Handler;
import android.os.Looper;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.network.VUserNetworkHelper;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.garrevo.common.api.responses.fm.AssetInfoResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetInfoOperation
{
  private Handler handler;
  /**
   * Once true, addObserver calls new observers right away.
   */
  private volatile boolean updating = false;
  private boolean scheduled;
  private Runnable refreshTask;
  private HashSet<AssetObserver> observers;

  public AssetInfoOperation()
  {
    // Any exception from the refresh is caught and dropped, so it never reaches the handler's
    // thread.
    this.refreshTask = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          VUser.getInstance().refreshSelection(true);
        }
        catch (Exception e)
        {
        }
      }
    };
    this.observers = new HashSet<AssetObserver>();
  }

  private void startTimer()
  {
    // Bound to the looper of the thread calling start, so refreshTask runs there; that thread must
    // have a looper.
    Handler timerHandler = new Handler();
    Timer timer = new Timer();

    TimerTask timerTask = new TimerTask()
    {
      @Override
      public void run()
      {
        if (RootActivity.resumed || SingleAssetRootActivity.resumed)
        {
          timerHandler.post(refreshTask);
        }
      }
    };
    // The first run is immediate, then every 30000 ms; the resumed check runs on the Timer's
    // thread, the refresh on the handler's.
    timer.schedule(timerTask, 0, 30000);
  }

  public void addObserver(AssetObserver assetObserver)
  {
    // A late observer gets the success result at once instead of waiting for the next fetch.
    if (this.isUpdating())
    {
      assetObserver.onUpdateResult(false, null);
    }

    this.observers.add(assetObserver);
  }

  public void fetchInfo()
  {
    VUserNetworkHelper.fetchAllAssetInfo(new Callback<List<Map<String, AssetInfoResponse>>>()
    {
      @Override
      public void success(List<Map<String, AssetInfoResponse>> assetInfoResponses, Response response)
      {
        try
        {
          // A null list and a full pass over the maps both count as a completed update.
          if (assetInfoResponses == null)
          {
            setUpdating(true);
            notifyObservers(false, null);
            return;
          }

          for (Map<String, AssetInfoResponse> assetInfo : assetInfoResponses)
          {
            // Each map needs an IDENTITY entry naming an asset VUser knows; otherwise the
            // exception is caught below and observers hear nothing for this fetch.
            String identity = assetInfo.get("IDENTITY").value;
            VUser.getInstance().getAssetByName(identity).updateFromInfo(assetInfo);
          }

          setUpdating(true);
          notifyObservers(false, null);
        }
        catch (Exception e)
        {
        }
      }

      @Override
      public void failure(RetrofitError error)
      {
        String errorMessage = "Bir hata olu\u015ftu.";

        // A NETWORK-kind error gets its own message; every other failure, including a null error,
        // gets the general one.
        if (error != null && error.getKind().name().equals("NETWORK"))
        {
          errorMessage = "L\u00fctfen internet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz.";
        }

        notifyObservers(true, errorMessage);
      }
    });
  }

  public synchronized boolean isUpdating()
  {
    return this.updating;
  }

  public void removeObserver(AssetObserver assetObserver)
  {
    this.observers.remove(assetObserver);
  }

  public synchronized void setUpdating(boolean isUpdating)
  {
    this.updating = isUpdating;
  }

  public void start()
  {
    // The scheduled flag keeps repeated start calls from launching a second timer.
    if (!this.scheduled)
    {
      if (this.handler != null)
        this.handler.removeCallbacks(this.refreshTask);

      this.startTimer();
      this.scheduled = true;
    }
  }

  public void stop()
  {
    if (this.handler != null)
    {
      this.handler.removeCallbacks(this.refreshTask);
      this.scheduled = false;
    }
  }

  public void notifyObservers(final boolean hasError, final String errorMessage)
  {
    // Posting to the main looper makes observers run on the main thread, after this method has
    // returned.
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
