/*
 * Shows the user's visible assets, or one selected asset, as clustered markers on a Google map.
 * initMap registers the observers, reads the "data_sc_pref" preferences and applies map type,
 * traffic, location and clustering. In fleet mode it then shows the toggle button and starts a
 * 20-second reload timer, and in both modes it starts the asset update operation held by VUser.
 * loadAssets and refreshClusterItems reset the cluster manager and add each asset's cluster item;
 * a change of the clustering flag reaches refreshClusterItems through the cluster observer.
 */
package com.allenia.mobile.util.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.util.socket.VFleetSocketAsset;
import com.allenia.opet.R;
import com.garrevo.common.api.interfaces.fm.ClusterObserver;
import com.garrevo.common.fragments.VMapFragment;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;
import com.garrevo.common.map.VClusterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VFleetMapFragment extends VMapFragment {

    /**
     * Null until getClusterRenderer or initMap loads it; applyPreferences does nothing before
     * then.
     */
    private SharedPreferences prefs;

    private ProgressDialog loadingDialog;

    /**
     * stopUpdates disconnects, releases and clears it, so a later stop skips this step.
     */
    private VFleetSocketAsset socket;

    /**
     * Registered with VUser in initMap; update results are ignored.
     */
    private final AssetObserver assetObserver = new AssetObserver() {
        @Override
        public void onUpdateResult(boolean hasError, String errorMessage) {
            // no implementation
        }
    };

    /**
     * True when showing one selected asset: no toggle button, no reload timer, and only that asset
     * is drawn.
     */
    private boolean singleAssetMode = false;

    private VClusterRenderer vClusterRenderer;

    /**
     * Holds the single reload timer; scheduleRefresh replaces it and onDestroy cancels it.
     */
    private Timer refreshTimer;

    /**
     * Added in initMap; a change of the clustering setting rebuilds the markers with a renderer
     * for the new flag.
     */
    private final ClusterObserver clusterObserver = new ClusterObserver() {
        @Override
        public void onClusteringChanged(boolean enabled) {
            VFleetMapFragment.this.refreshClusterItems(enabled);
        }
    };

    private void stopUpdates() {
        // Stops the asset info operation held by VUser, then closes the socket if one is held.
        VUser.getInstance().assetInfoOperation.stop();

        if (this.socket != null) {
            this.socket.disconnect();
            this.socket.release();
            this.socket = null;
        }
    }

    private void startUpdates() {
        VUser.getInstance().assetInfoOperation.start();
    }

    public void applyPreferences() {
        if (prefs != null) {
            // Satellite on gives the hybrid map, off the normal one; traffic and location count as
            // off when unset.
            if (prefs.getBoolean("satellite", false)) {
                this.setMapType(
                        GoogleMap.MAP_TYPE_HYBRID,
                        this.prefs.getBoolean("traffic", false),
                        this.prefs.getBoolean("location", false)
                );
            } else {
                this.setMapType(
                        GoogleMap.MAP_TYPE_NORMAL,
                        this.prefs.getBoolean("traffic", false),
                        this.prefs.getBoolean("location", false)
                );
            }

            // A missing "group" preference counts as on, as in getClusterRenderer.
            this.clusterEnabled = this.prefs.getBoolean("group", true);
            notifyClusterObservers(this.prefs.getBoolean("group", true));
        }
    }

    /**
     * Rereads the map settings that the dot menu stores.
     */
    public void refreshMapSettings() {
        applyPreferences();
    }

    public void setSingleAssetMode(boolean singleAssetMode) {
        this.singleAssetMode = singleAssetMode;
    }

    @Override
    public void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs every 20000 ms, starting at once, on the thread that called this, and reloads only
     * while one of the two root activities is resumed. Each call replaces the earlier timer, and
     * onDestroy cancels it.
     */
    public void scheduleRefresh() {
        final Handler handler = new Handler();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Reloads only while a root activity is on screen, so ticks in the
                            // background do nothing; an exception from loadAssets is caught here
                            // and the timer keeps running.
                            if (RootActivity.resumed || SingleAssetRootActivity.resumed) {
                                VFleetMapFragment.this.loadAssets();
                            }
                        } catch (Exception e) {
                            // refresh failures are ignored
                        }
                    }
                });
            }
        }, 0, 20000);
    }

    public void restartUpdates() {
        this.stopUpdates();
        this.startUpdates();
    }

    public void fitCameraToAssets() {
        // Leaves the camera alone when detached or once it has been moved, but still dismisses the
        // loading dialog at the end.
        if (this.getActivity() != null && !cameraMoved) {
            int i = 0;
            HashMap<String, VAsset> assets = VUser.getInstance().getVisibleAssets();

            LatLngBounds.Builder builder = LatLngBounds.builder();

            for (VAsset asset : assets.values()) {

                // Assets with no cluster item, or with latitude or longitude exactly 0, are left
                // out of the bounds.
                if (asset.getClusterItem() != null && asset.getPosition().latitude != 0D && asset.getPosition().longitude != 0D) {
                    i++;
                    builder.include(asset.getPosition());
                }
            }

            // With no usable asset the builder is never built, so no empty bounds reaches the
            // camera.
            if (i > 0) {
                int screenPadding = Math.min(this.getView().getWidth() / 2, this.getView().getHeight() / 2);
                // The padding is two fifths of half the shorter side: a 1080 by 1920 view gives
                // min(540, 960) = 540, then 540 / 5 * 2 = 216 pixels.
                int mapPadding = (screenPadding / 5) * 2;
                if (googleMap != null) {
                    try {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding));
                    } catch (RuntimeRemoteException ex) {
                        // map not accessible; camera update is skipped
                    }
                }
            }
        }
        this.dismissDialog(loadingDialog);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hiding the fragment stops updates, and showing it starts them again.
        if (!visible) {
            this.stopUpdates();
        } else {
            this.startUpdates();
        }
    }

    @Override
    protected Context getHostContext() {
        // Uses the context held by VUser rather than the fragment's activity.
        return VUser.getInstance().getContext();
    }

    @Override
    protected ClusterRenderer<VClusterItem> getClusterRenderer() {

        // Loads the preferences here as well, so clustering starts from the "group" setting, which
        // counts as on when unset.
        vClusterRenderer = new VClusterRenderer(
                VUser.getInstance().getContext().getApplicationContext(),
                googleMap,
                this.clusterManager
        );

        prefs = SharedPreferenceManager.getPreferences(
                VUser.getInstance().getContext().getApplicationContext(),
                "data_sc_pref"
        );

        vClusterRenderer.setClusteringEnabled(prefs.getBoolean("group", true));

        return vClusterRenderer;
    }

    @Override
    protected ClusterRenderer<VClusterItem> getClusterRendererFor(boolean clusteringEnabled) {
        // Builds a fresh renderer each time with the given flag instead of the stored setting.
        vClusterRenderer = new VClusterRenderer(
                VUser.getInstance().getContext().getApplicationContext(),
                googleMap,
                this.clusterManager
        );

        vClusterRenderer.setClusteringEnabled(clusteringEnabled);

        return vClusterRenderer;
    }

    @Override
    public void onClusterItemInfoWindowClick(VClusterItem item) {
        // Inside the single-asset screen the click does nothing; elsewhere it selects the asset
        // named by the title's first word, so "34AB12 - Truck" gives "34AB12", and opens that
        // screen.
        if (getActivity() instanceof SingleAssetRootActivity) {
            // already showing a single asset
        } else {
            VUser.getInstance().setSelectedAsset(VUser.getInstance().getAssetByName(item.getTitle().split(" ")[0]));
            startActivity(new Intent(getActivity(), SingleAssetRootActivity.class));
        }
    }

    @Override
    protected void initMap() {
        // The base setup runs first, and the preferences are loaded before applyPreferences, which
        // would do nothing without them.
        super.initMap();
        VUser.getInstance().addAssetObserver(assetObserver);
        this.addClusterObserver(clusterObserver);
        this.prefs = SharedPreferenceManager.getPreferences(
                VUser.getInstance().getContext().getApplicationContext(),
                "data_sc_pref"
        );

        this.applyPreferences();

        // Only fleet mode gets the toggle button and the periodic reload; updates restart in both
        // modes.
        if (!singleAssetMode) {
            toggleButton.setVisibility(View.VISIBLE);
            scheduleRefresh();
        }
        this.restartUpdates();
    }

    public void loadAssets() {
        // Returns at once when detached, since the dialog needs an activity.
        if (this.getActivity() == null) {
            return;
        }
        this.loadingDialog = new ProgressDialog(this.getActivity());
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setTitle(null);
        this.loadingDialog.setMessage(this.getResources().getString(R.string.LOADING));

        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        ArrayList<VClusterItem> items = new ArrayList<>();

        if (clusterManager != null) {
            if (!singleAssetMode) {
                // Fleet mode reads the visible assets, resets the cluster manager and adds every
                // asset that has a cluster item in one batch.
                HashMap<String, VAsset> assets = VUser.getInstance().getVisibleAssets();

                this.reinitClusterManager();

                for (VAsset asset : assets.values()) {
                    if (asset.getClusterItem() != null) {
                        items.add(asset.getClusterItem());
                    }
                }

                this.addItems(items);
            } else {
                // Single-asset mode draws only the selected asset, and nothing when none is
                // selected or it has no cluster item.
                VAsset a = VUser.getInstance().getSelectedAsset();
                this.reinitClusterManager();

                if (a != null && a.getClusterItem() != null) {
                    this.addItem(a.getClusterItem());
                }
            }
        }

        this.restartUpdates();

        // The dialog is dismissed in the same call that showed it.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    public void dismissDialog(ProgressDialog dialog) {
        // Accepts null so callers can pass a dialog that was never created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void reloadAssets() {
        // Preferences are applied first so that a changed map type or clustering setting takes
        // effect before the reload.
        applyPreferences();
        this.loadAssets();
    }

    /**
     * Rebuilds markers like loadAssets but shows no dialog and does not restart updates; in fleet
     * mode the new renderer follows enabled, while single-asset mode uses the plain
     * reinitClusterManager.
     */
    public void refreshClusterItems(boolean enabled) {
        ArrayList<VClusterItem> items = new ArrayList<>();

        if (clusterManager != null) {
            if (!singleAssetMode) {
                HashMap<String, VAsset> assets = VUser.getInstance().getVisibleAssets();
                this.reinitClusterManagerWithRenderer(enabled);

                for (VAsset asset : assets.values()) {
                    if (asset.getClusterItem() != null) {
                        items.add(asset.getClusterItem());
                    }
                }

                this.addItems(items);
            } else {
                VAsset a = VUser.getInstance().getSelectedAsset();
                this.reinitClusterManager();

                if (a != null && a.getClusterItem() != null) {
                    this.addItem(a.getClusterItem());
                }
            }
        }
    }
}
