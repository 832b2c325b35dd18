/*
 * Lists alerts for the user's selected assets over the date range held by the dashboard summary in
 * VUser. onCreateView builds the list, then registers a summary observer and starts a load. Every
 * load goes through loadAlerts, whether from that observer, from setUserVisibleHint or from
 * onCreateView. loadAlerts builds an AlertsRequest from VUser state and sends it through an
 * asynchronous Retrofit call. On success the results are copied into the alerts list that backs
 * AlertListAdapter, and the empty view is toggled. The observer is removed in onDestroyView.
 */
package com.allenia.mobile.modules.main.alerts;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.allenia.mobile.api.model.request.AlertsRequest;
import com.allenia.mobile.api.model.response.AlertsResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.VUserDashboardSummary;
import com.allenia.mobile.network.interfaces.AlertsInterface;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertsFragment extends Fragment {

    /**
     * The view is kept across calls to onCreateView; the check below first detaches it from the
     * container it may still be in.
     */
    private View rootView;

    private ListView listView;

    private RestAdapter restAdapter;

    /**
     * This is the same list object handed to AlertListAdapter's constructor, so the list updates
     * by mutating it and calling notifyDataSetChanged rather than by reassigning it.
     */
    private List<AlertsResponse> alerts;
    private TextView emptyView;
    private ArrayAdapter<AlertsResponse> alertsAdapter;
    /**
     * Held in a field so onDestroyView can remove the exact instance that was added.
     */
    private VUserDashboardSummary.DashboardSummaryObserver summaryObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            if (container != null)
                container.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_alerts_list, container, false);
        } catch (InflateException e) {
        }
        restAdapter = VApiHelper.getInstance().createGsonRestAdapter();
        // Must be created before the adapter on the next line, whose constructor passes this list
        // to ArrayAdapter.
        alerts = new ArrayList<>();
        alertsAdapter = new AlertListAdapter();
        emptyView = (TextView) rootView.findViewById(R.id.no_data);
        listView = (ListView) rootView.findViewById(R.id.listView);

        listView.setVerticalScrollBarEnabled(false);

        // The divider drawable is tinted with the primary colour; SRC_ATOP keeps the drawable's
        // own shape and replaces only its colour.
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.thinline_grey);
        d.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        listView.setDivider(d);
        // Divider height is in pixels.
        listView.setDividerHeight(3);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Every summary update triggers a fresh load; the observer is removed again in
        // onDestroyView.
        VUser.getInstance().getDashboardSummary().addObserver(
                summaryObserver = new VUserDashboardSummary.DashboardSummaryObserver() {
                    @Override
                    public void onSummaryUpdated(DashboardSummaryResponse summary) {
                        alerts.clear();
                        loadAlerts();
                    }
                }
        );
        // First load for a new view, independent of any later summary update.
        alerts.clear();
        loadAlerts();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        VUser.getInstance().getDashboardSummary().removeObserver(summaryObserver);
        super.onDestroyView();
    }

    public void onAssetSelected(VAsset asset) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads when the page becomes visible and nothing has been loaded yet, so an empty list
        // gets a retry when the user reaches it.
        if(isVisibleToUser && alerts.size() == 0)
            loadAlerts();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Method that loads alerts of selected assets
     */
    public void loadAlerts() {

        // A null activity means the fragment is not attached, so no request is sent; the callbacks
        // would need a context to show results.
        if (getActivity() == null) {
            return;
        }

        AlertsInterface alertsInterface = restAdapter.create(AlertsInterface.class);

        AlertsRequest alertsRequest = new AlertsRequest();
        // The request range is the dashboard summary's start and end, sent as epoch milliseconds.
        alertsRequest.firstDate = VUser.getInstance().getDashboardSummary().getStartDate().getMillis() ;
        alertsRequest.lastDate = VUser.getInstance().getDashboardSummary().getEndDate().getMillis();

        alertsRequest.assetIds = new ArrayList<>();

        // Asset choice in priority order: a single selected asset wins; otherwise the selected ids
        // are parsed from strings, so ["12", "40"] becomes [12, 40]; otherwise every asset id of
        // the user is sent.
        if(VUser.getInstance().getSelectedAsset() != null){
            alertsRequest.assetIds.add(VUser.getInstance().getSelectedAsset().getAssetId());
        } else if(VUser.getInstance().getSelectedAssetIds() != null && VUser.getInstance().getSelectedAssetIds().size() > 0 ){
            for (String assetId : VUser.getInstance().getSelectedAssetIds()){
                alertsRequest.assetIds.add(Long.parseLong(assetId));
            }

        } else {  // get alerts of all assets, by default
            // This replaces the new empty list with the list object returned by VUser.
            alertsRequest.assetIds = VUser.getInstance().getAssetIds();
        }

        // Retrofit 1 delivers these callbacks on the Android main thread, so the list and views
        // can be touched directly.
        alertsInterface.getAlerts(alertsRequest, new Callback<List<AlertsResponse>>() {
            @Override
            public void success(List<AlertsResponse> res, Response response) {
                // Cleared first so each result replaces the previous contents instead of adding to
                // them.
                alerts.clear();

                if (res != null) {

                    for (AlertsResponse a : res){
                        alerts.add(a);
                    }

                    // The same adapter is attached again on each success before being told its
                    // data changed.
                    listView.setAdapter(alertsAdapter);
                    alertsAdapter.notifyDataSetChanged();
                } else if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.ALERTS_NOT_FOUND), Toast.LENGTH_SHORT).show();
                }
                // The empty view is hidden while there are alerts and shown again when there are
                // none.
                if(alerts.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Failures that arrive after the fragment is detached are dropped, since
                // getResources needs an attached fragment.
                if (!isAdded()) {
                    return;
                }

                String errorMsg;
                // Only the NETWORK kind gets the connection message; any other kind, such as HTTP
                // or CONVERSION, and a null error get the generic description.
                if(error != null &&  error.getKind().name().equals("NETWORK")) {
                    errorMsg = getResources().getString(R.string.Generic_ConnectionError);
                } else {
                    errorMsg = getResources().getString(R.string.Generic_ErrorDescription);
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Row adapter over the fragment's alerts list; rows are recycled, so every visible field is
     * set on each call.
     */
    private class AlertListAdapter extends ArrayAdapter<AlertsResponse> {

        public AlertListAdapter() {
            super(getActivity(), R.layout.layout_alert_item, alerts);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Inflate only when no recycled row is passed in.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_item, parent, false);
            }

            if (alerts.size() > 0) {
                AlertsResponse alert = alerts.get(position);

                LinearLayout speedLayout = (LinearLayout) convertView.findViewById(R.id.speedLayout);
                TextView speedLimit = (TextView) convertView.findViewById(R.id.speedLimit);
                TextView passedValue = (TextView) convertView.findViewById(R.id.passedValue);

                TextView address = (TextView) convertView.findViewById(R.id.address);
                address.setText(alert.generalAddress);

                TextView plate = (TextView) convertView.findViewById(R.id.plateText);
                // The plate comes from looking up the alert's assetId among VUser's assets.
                plate.setText(VUser.getInstance().getAssetById(alert.assetId).getPlate());

                TextView alertTime = (TextView) convertView.findViewById(R.id.alertTime);
                // alert.measureDate is treated as epoch milliseconds and shown in the device time zone as
                // day/month/year hour:minute.
                DateTime alertDateTime = new DateTime(alert.measureDate);
                alertTime.setText(alertDateTime.toString("dd/MM/yyyy HH:mm"));

                TextView alertTitle = (TextView) convertView.findViewById(R.id.alertTitle);
                String alertText;

                // For speed alerts the speed block appears only when both numericAttr2 and
                // numericAttr1 exceed 1. For example, numericAttr2 = 90 shows " 90 km/h" as the
                // limit. The passed value is taken from anumericAttr2.
                if (alert.eventTypeIdentity.equals("SpeedLimitExceeded")) {
                    alertText = getResources().getString((R.string.SPEED_LIMIT_EXCEEEDED));

                    if (alert.numericAttr2 > 1 && alert.numericAttr1 > 1) {
                        speedLayout.setVisibility(View.VISIBLE);
                        speedLimit.setText(" " + alert.numericAttr2 + " km/h");
                        passedValue.setText(" " + alert.anumericAttr2 +" km/h");
                    } else {
                        speedLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Types other than SpeedLimitExceeded show the raw type string and hide the
                    // speed block, which a recycled row may still show.
                    alertText = alert.eventTypeIdentity;
                    speedLayout.setVisibility(View.GONE);
                }

                alertTitle.setText(alertText);
            }
            return convertView;
        }
    }

}
