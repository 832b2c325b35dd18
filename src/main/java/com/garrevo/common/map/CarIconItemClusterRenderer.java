package com.garrevo.common.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.garrevo.common.R;

/**
 * Cluster renderer whose fallback icon is default_car_marker for items without their own icon.
 */
public class CarIconItemClusterRenderer extends DefaultClusterRenderer<VClusterItem> {

    private int markerIconRes = R.drawable.default_car_marker;

    public CarIconItemClusterRenderer(Context context, GoogleMap map, ClusterManager<VClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void H(VClusterItem item, MarkerOptions markerOptions) {
        // An item icon takes precedence over the default marker drawable.
        if (item != null && item.getIcon() != null) {
            markerOptions.h1(item.getIcon());
        } else {
            markerOptions.h1(BitmapDescriptorFactory.c(markerIconRes));
        }

        // The snippet is set only when present, leaving the options' default otherwise.
        if (item != null && item.getSnippet() != null) {
            markerOptions.o1(item.getSnippet());
        }

        // Base call runs last so it sees the icon and snippet already set.
        super.H(item, markerOptions);
    }

    @Override
    protected void J(VClusterItem item, Marker marker) {
        super.J(item, marker);
    }

}
