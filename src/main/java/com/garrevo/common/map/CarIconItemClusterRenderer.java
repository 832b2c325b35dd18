/*
 * Public cluster renderer for VClusterItem markers. Before each marker is drawn, it uses the
 * item's icon, or a default car drawable when the item or its icon is null, and sets the snippet
 * only when it is non-null. It then delegates to the base renderer.
 */
package com.garrevo.common.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.allenia.opet.R;

public class CarIconItemClusterRenderer extends DefaultClusterRenderer<VClusterItem> {

    /**
     * Fallback drawable used whenever an item has no icon.
     */
    private int markerIconRes = R.drawable.default_car_marker;

    public CarIconItemClusterRenderer(Context context, GoogleMap map, ClusterManager<VClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(VClusterItem item, MarkerOptions markerOptions) {
        if (item != null && item.getIcon() != null) {
            markerOptions.icon(item.getIcon());
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconRes));
        }

        if (item != null && item.getSnippet() != null) {
            markerOptions.snippet(item.getSnippet());
        }

        // Runs after the icon and snippet are set, so the base class sees the finished options.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(VClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
    }

}
