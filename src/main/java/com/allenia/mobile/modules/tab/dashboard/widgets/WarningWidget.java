/*
 * A data cell showing the number of alerts in the dashboard's date range, which opens the alerts
 * screen when tapped. The count comes only from loadAlertCount, which the summary observer set up
 * in the constructor calls; refresh only updates the date label. loadAlertCount builds an
 * AlertsRequest for the selected asset, or for all the user's assets when none is selected, and
 * sends it through a Retrofit rest adapter. A loading flag stops a second request while one is
 * pending, and the reply writes the count, or 0, into the value text.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.allenia.mobile.api.model.request.AlertsRequest;
import com.allenia.mobile.api.model.response.AlertCountResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.VUserDashboardSummary;
import com.allenia.mobile.modules.main.alerts.AlertsActivity;
import com.allenia.mobile.network.interfaces.AlertsInterface;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.fragments.VDashboardFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WarningWidget extends DataWidget {

    VDashboardFragment fragment;
    /**
     * Boxed flag set false in the constructor before any request can start; it keeps
     * loadAlertCount from starting overlapping requests.
     */
    Boolean loading;

    public WarningWidget(VDashboardFragment fragment) {
        super(fragment, R.layout.layout_dashboard_cell_data, false);
        this.fragment = fragment;
        titleText.setText(context.getResources().getString(R.string.WARNINGS));
        loading = false;
        // The date label and an empty unit are set at construction; refresh keeps the date current
        // afterwards.
        dateText.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
        unitText.setText("");
        // The alert count is fetched again every time the dashboard summary changes, until the
        // dashboard fragment is destroyed.
        VUser.getInstance().getDashboardSummary().addObserver(summaryObserver);
        fragment.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY)
                    VUser.getInstance().getDashboardSummary().removeObserver(summaryObserver);
            }
        });

    }

    @Override
    public void refresh() {
        dateText.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
    }

    @Override
    public void onCellClick() {
        super.onCellClick();
        // Uses the fragment held in this class's own field to start AlertsActivity from its
        // activity.
        Intent alarmsIntent = new Intent(fragment.getActivity(), AlertsActivity.class);
        fragment.getActivity().startActivity(alarmsIntent);
    }

    public void loadAlertCount() {
        AlertsInterface api = VApiHelper.getInstance().createRestAdapter().create(AlertsInterface.class);
        AlertsRequest request = new AlertsRequest();

        // The request spans the dashboard summary's start and end dates, as the values getMillis
        // returns.
        request.firstDate = VUser.getInstance().getDashboardSummary().getStartDate().getMillis();
        request.lastDate = VUser.getInstance().getDashboardSummary().getEndDate().getMillis();
        // With an asset selected, the count covers that one asset; otherwise it covers every id
        // that getAssetIds returns.
        if (VUser.getInstance().getSelectedAsset() != null) {
            request.assetIds = new ArrayList<>();
            request.assetIds.add(VUser.getInstance().getSelectedAsset().getAssetId());
        } else {
            request.assetIds = VUser.getInstance().getAssetIds();
        }

        // No request goes out when there are no asset ids or an earlier request has not answered
        // yet; the value text then keeps its previous content.
        if (request.assetIds.size() > 0 && !loading) {
            loading = true;
            // Both callbacks reset loading, so the next summary update can fetch again; a null
            // response shows "0".
            api.getCount(request, new Callback<AlertCountResponse>() {
                @Override
                public void success(AlertCountResponse object, Response response) {
                    valueText.setText(object == null ? "0" : object.count + "");
                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    valueText.setText("0");
                    loading = false;
                }
            });
        }
    }

    /**
     * Declared after the constructor, but as a field initializer it is assigned before the
     * constructor body runs, so the addObserver call there receives this observer.
     */
    private final VUserDashboardSummary.DashboardSummaryObserver summaryObserver = new VUserDashboardSummary.DashboardSummaryObserver() {
        @Override
        public void onSummaryUpdated(DashboardSummaryResponse summary) {
            loadAlertCount();
        }
    };

}
