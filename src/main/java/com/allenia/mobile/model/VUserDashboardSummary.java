/*
 * Holds one app-wide dashboard summary for a date range and the user's visible assets, fetches it
 * from the report service and passes each new result to registered observers. The constructor sets
 * default ranges and registers an AssetObserver with VUser, so any asset update result triggers
 * requestSummary. requestSummary builds the request from startDate, endDate and the ids of VUser's
 * visible assets, caches the response on success and calls notifyObservers. Screens read the
 * cached data through getFilteredResponse, the range getters and getDateRangeLabel.
 */
package com.allenia.mobile.model;

import com.allenia.mobile.api.ApiHelper;
import com.allenia.mobile.api.model.request.DashboardSummaryRequest;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.network.interfaces.ReportInterface;
import com.garrevo.common.api.VApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VUserDashboardSummary
{
  private static VUserDashboardSummary instance;

  private static final Object           lock = new Object();

  /**
   * A HashSet ignores a second add of the same observer, and observers stay until removeObserver.
   */
  private HashSet<DashboardSummaryObserver> observers     = new HashSet<DashboardSummaryObserver>();

  /**
   * Last successful response, unfiltered; null until the first request succeeds.
   */
  private DashboardSummaryResponse     summaryResponse;
  private DateTime endDate;
  private DateTime startDate;
  /**
   * The bounds are only stored and returned here; requestSummary sends startDate and endDate, not
   * these.
   */
  private DateTime upperBound;
  private DateTime lowerBound;

  private VUserDashboardSummary()
  {
    DateTime now = new DateTime();

    // On a new instance all four fields are still null, so these defaults apply and keep the
    // seconds of now, e.g. at 14:20:31 the range is 00:00:31 to 23:59:31.
    if (endDate == null || startDate == null)
    {
      endDate = now.withHourOfDay(23).withMinuteOfHour(59);
      startDate = now.withHourOfDay(0).withMinuteOfHour(0);
    }

    if (lowerBound == null || upperBound == null)
    {
      // The bounds span twelve hours centred on now, e.g. at 14:00 from 08:00 to 20:00.
      upperBound = now.plusHours(6);
      lowerBound = now.minusHours(6);
    }

    // Every result from the asset operation, error or not, refreshes the summary; the listener
    // goes through getInstance, so it acts on whichever instance is current then.
    VUser.getInstance().addAssetOperationObserver(new AssetObserver()
    {
      @Override
      public void onUpdateResult(boolean hasError, String errorMessage)
      {
        VUserDashboardSummary.getInstance().requestSummary();
      }
    });
  }

  /**
   * Always builds a new instance and replaces the current one; the old instance's observers and
   * cached response are not carried over.
   */
  public static VUserDashboardSummary createInstance()
  {
    synchronized (lock)
    {
      return instance = new VUserDashboardSummary();
    }
  }

  public static VUserDashboardSummary getInstance()
  {
    if(instance == null)
    {
      synchronized(lock)
      {
        if(instance == null)
        {
          instance = VUserDashboardSummary.createInstance();
        }
      }
    }
    return instance;
  }

  public void addObserver(DashboardSummaryObserver o)
  {
    observers.add(o);
  }

  /**
   * The returned items list is never null: it is empty before any summary arrives, otherwise it
   * holds only items whose assetIdentity is a key in VUser's visible-asset map, in server order.
   */
  public DashboardSummaryResponse getFilteredResponse()
  {
    DashboardSummaryResponse ret = new DashboardSummaryResponse();
    ret.items = new ArrayList<DashboardSummaryResponseItem>();
    HashMap<String, VAsset> vAssets = VUser.getInstance().getVisibleAssets();

    if(summaryResponse != null && summaryResponse.items != null)
    {
      for (DashboardSummaryResponseItem item : summaryResponse.items)
      {
        if(vAssets.containsKey(item.assetIdentity))
        {
          ret.items.add(item);
        }
      }
    }

    return ret;
  }

  /**
   * The shared month and year are printed once: day 03 to day 17 of one month gives "03-17 MMM yy"
   * with month name and two-digit year filled in, months of one year give "dd MMM-dd MMM yy", and
   * different years give "yy MMM dd" on both ends. Either date null gives "".
   */
  public String getDateRangeLabel()
  {
    if(startDate != null && endDate != null)
    {
      DateTimeFormatter formatterYearMonthDay = DateTimeFormat.forPattern("yy MMM dd");
      DateTimeFormatter formatterYear = DateTimeFormat.forPattern("yy");
      DateTimeFormatter formatterMonth = DateTimeFormat.forPattern("MMM");
      DateTimeFormatter formatterDay = DateTimeFormat.forPattern("dd");

      DateTimeFormatter formatterDayMonth = DateTimeFormat.forPattern("dd MMM");

      int startMonth = startDate.getMonthOfYear();
      int endMonth = endDate.getMonthOfYear();
      int startYear = startDate.getYear();
      int endYear = endDate.getYear();

      boolean sameMonth = startMonth == endMonth;
      boolean sameYear = startYear == endYear;
      String startStr = null;
      String endStr = null;

      if (sameYear)
      {
        if (sameMonth)
        {
          startStr = formatterDay.print(startDate);
          endStr = formatterDay.print(endDate) + " " + formatterMonth.print(startDate) + " " + formatterYear.print(startDate);
        }
        else
        {
          startStr = formatterDayMonth.print(startDate);
          endStr = formatterDayMonth.print(endDate) + " " + formatterYear.print(startDate);
        }
      }
      else
      {
        startStr = formatterYearMonthDay.print(startDate);
        endStr = formatterYearMonthDay.print(endDate);
      }

      return startStr + "-" + endStr;
    }

    return "";
  }

  public DateTime getEndDate()
  {
    return endDate;
  }

  public DateTime getUpperBound()
  {
    return upperBound;
  }

  public DateTime getStartDate()
  {
    return startDate;
  }

  public DateTime getLowerBound()
  {
    return lowerBound;
  }

  public void removeObserver(DashboardSummaryObserver o)
  {
    observers.remove(o);
  }

  /**
   * Null dates get other defaults than in the constructor: start of today to now, and bounds from
   * six hours ago to now.
   */
  public void requestSummary()
  {
    DashboardSummaryRequest request = new DashboardSummaryRequest();
    DateTime now = new DateTime();
    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");

    if (endDate == null || startDate == null)
    {
      endDate = now;
      startDate = now.withTimeAtStartOfDay();
    }

    if (lowerBound == null || upperBound == null)
    {
      upperBound = now;
      lowerBound = now.minusHours(6);
    }


    // The keys are whole days, the yyyyMMdd digits read as a number, so the times of day are not
    // sent.
    request.endDateKey = Long.parseLong(formatter.print(endDate));
    request.startDateKey = Long.parseLong(formatter.print(startDate));

    HashMap<String, VAsset> vAssets = VUser.getInstance().getVisibleAssets();

    // The array is sized to the map and ctr fills it in the map's iteration order.
    long [] assetIds= new long[vAssets.size()];
    int ctr = 0;
    for (Map.Entry<String, VAsset> entry : vAssets.entrySet())
    {
      assetIds[ctr++] = entry.getValue().getAssetId();
    }
    request.assetIds = assetIds;

    // A new report adapter and service proxy are built on each call.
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
        // A success replaces the cached response before observers hear of it; a failure leaves the
        // old response and the observers untouched.
        VUserDashboardSummary.this.summaryResponse = dashboardSummaryResponse;

        VUserDashboardSummary.this.notifyObservers();
      }
    };

    reportInterface.getDashboardSummary(request, callback);
  }

  public void setEndDate(DateTime endDate)
  {
    this.endDate = endDate;
  }

  public void setUpperBound(DateTime upperBound)
  {
    this.upperBound = upperBound;
  }

  public void setStartDate(DateTime startDate)
  {
    this.startDate = startDate;
  }

  public void setLowerBound(DateTime lowerBound)
  {
    this.lowerBound = lowerBound;
  }

  /**
   * Observers are called directly on the calling thread with the raw, unfiltered response.
   */
  public void notifyObservers()
  {
    for (DashboardSummaryObserver observer : observers)
    {
      observer.onSummaryUpdated(summaryResponse);
    }
  }

  public interface DashboardSummaryObserver
  {
    void onSummaryUpdated(DashboardSummaryResponse summaryResponse);
  }
}
