/*
 * Builds the dashboard tab: a map child fragment plus a grid of five data widgets inside a
 * pull-to-refresh layout. onCreateView inflates the layout, marks tab 0 as current on the host
 * RootActivity, adds a new VFleetMapFragment, fills the inherited widgets list and binds it to the
 * grid through DashboardGridAdapter. A pull-to-refresh asks VUserDashboardSummary for a new
 * summary. reloadDashboard rebuilds the grid and the map tap handling, stops the spinner, and then
 * shows the loading dialog around a camera fit. refreshWidgets pushes fresh data into every
 * widget.
 */
package com.allenia.mobile.modules.tab.dashboard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.allenia.mobile.model.VUserDashboardSummary;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.tab.dashboard.widgets.FuelWidget;
import com.allenia.mobile.modules.tab.dashboard.widgets.OdometerWidget;
import com.allenia.mobile.modules.tab.dashboard.widgets.StatusWidget;
import com.allenia.mobile.modules.tab.dashboard.widgets.SummaryWidget;
import com.allenia.mobile.modules.tab.dashboard.widgets.WarningWidget;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;
import com.garrevo.common.dashboard.widgets.base.VDashboardWidget;
import com.garrevo.common.fragments.VDashboardFragment;

public class DashboardFragment extends VDashboardFragment {
    public SwipeRefreshLayout swipeRefresh;
    public RootActivity rootActivity;
    /**
     * Root view
     */
    protected View rootView;
    private GridView gridWidgets;
    private DashboardGridAdapter gridAdapter;
    private ProgressDialog loadingDialog;

    /**
     * Created anew in each onCreateView; setupViews does nothing while it is null.
     */
    protected VFleetMapFragment mapFragment;

    /**
     * Does all its work only when the map fragment exists, and uses swipeRefresh and rootView,
     * which are set in onCreateView.
     */
    private void setupViews() {
        if (mapFragment != null) {
            mapFragment.loadAssets();

            GoogleMap map = mapFragment.googleMap;

            // The click listener is attached only if googleMap is already available; when it is
            // null, no listener is set from here and a map tap does not switch tabs.
            if (map != null) {
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        rootActivity.showMapTab();
                    }
                });
            }

            // A fresh adapter over the same widgets list replaces the one set in onCreateView, so
            // the grid asks each widget for its view again.
            gridAdapter = new DashboardGridAdapter(getActivity(), widgets);
            gridWidgets = (GridView) rootView.findViewById(R.id.gridWidgets);
            gridWidgets.setAdapter(gridAdapter);

            // In this class the pull-to-refresh spinner is stopped only here.
            swipeRefresh.setRefreshing(false);

            // The isFinishing check keeps the dialog from being dismissed against an activity that
            // is going away.
            if (getActivity() != null && !getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (this.rootView != null && container != null) {
            container.removeView(this.rootView);
        }

        try {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // The host is assumed to be a RootActivity; if getActivity() is null, rootActivity keeps its
        // previous value and the next line relies on it.
        if (getActivity() != null)
            rootActivity = (RootActivity) getActivity();
        rootActivity.setCurrentTab(0);

        // Each view creation puts a new map fragment into FragmentContainer; commit is
        // asynchronous, so the map may not be attached yet when onCreateView returns.
        mapFragment = new VFleetMapFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.FragmentContainer, mapFragment);
        transaction.commit();
        mapFragment.setUserVisibleHint(true);

        // The dialog is built here but shown only by showLoadingAndRefreshMap.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setTitle(null);
        loadingDialog.setMessage(getResources().getString(R.string.LOADING));

        // Grid order follows insertion order: status, summary, odometer, fuel, warnings. One try
        // covers all five, so a constructor that throws stops the widgets after it from being
        // added.
        try {
            widgets.add(new StatusWidget(this));
            widgets.add(new SummaryWidget(this));
            widgets.add(new OdometerWidget(this));
            widgets.add(new FuelWidget(this));
            widgets.add(new WarningWidget(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        gridAdapter = new DashboardGridAdapter(getActivity(), widgets);
        gridWidgets = (GridView) rootView.findViewById(R.id.gridWidgets);
        gridWidgets.setAdapter(gridAdapter);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // A pull only requests a new summary; the widgets and spinner are updated elsewhere.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VUserDashboardSummary.getInstance().requestSummary();
            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

    /**
     * Does nothing before the view exists or when the layout has no loading view.
     */
    public void hideLoading() {
        if (rootView != null && rootView.findViewById(R.id.loading) != null)
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public VFleetMapFragment getMapFragment() {
        return mapFragment;
    }

    /**
     * Shows the dialog, fits the map camera to the assets, then dismisses the dialog again within
     * the same call.
     */
    public void showLoadingAndRefreshMap() {
        if (getActivity() != null && !getActivity().isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        if (mapFragment != null) {
            mapFragment.fitCameraToAssets();
        }

        if (getActivity() != null && !getActivity().isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Rebuilds the grid and map listener first, and only then fits the camera.
     */
    public void reloadDashboard() {
        setupViews();
        showLoadingAndRefreshMap();
    }

    /**
     * Each widget re-reads shared data in its own refresh; no views are recreated.
     */
    public void refreshWidgets() {
        for (VDashboardWidget widget : widgets)
            widget.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
