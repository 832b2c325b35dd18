/*
 * Cluster renderer that, before each single item's marker is drawn, sets the item's own icon, or a
 * default car drawable when the item or its icon is null, and copies the snippet if there is one.
 * It then hands the options to the base renderer. The protected constructor limits creation to
 * this package and subclasses.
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

public class CarIconItem extends DefaultClusterRenderer<VClusterItem> {

    /**
     * Resource used only in the fallback branch; it is never reassigned, so every marker without
     * an icon gets the same drawable.
     */
    private int markerIconRes = R.drawable.default_car_marker;

    /**
     * Passes the subclass's context, map and cluster manager to the base renderer.
     */
    protected CarIconItem(Context context, GoogleMap map, ClusterManager<VClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(VClusterItem item, MarkerOptions markerOptions) {
        if (item != null && item.getIcon() != null) {
            markerOptions.icon(item.getIcon());
        } else {
            // The fallback is default_car_marker, as in CarIconItemClusterRenderer.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconRes));
        }

        // A null snippet is skipped, so the options keep whatever snippet they already had.
        if (item != null && item.getSnippet() != null) {
            markerOptions.snippet(item.getSnippet());
        }

        // Called last, so the base renderer receives options that already carry the icon and
        // snippet.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    /**
     * Adds nothing to the base behaviour; it only delegates.
     */
    @Override
    protected void onClusterItemRendered(VClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
    }

}
