package com.garrevo.common.map;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Marker renderer that uses the item's own icon when set, else a fallback resource.
 */
public class CarIconItem extends DefaultClusterRenderer<VClusterItem> {

    private int markerIconRes;

    /**
     * Passes null context, map and cluster manager to the base renderer.
     */
    protected CarIconItem() {
        super(null, null, null);
    }

    @Override
    protected void onBeforeClusterItemRendered(VClusterItem item, MarkerOptions markerOptions) {
        if (item != null && item.getIcon() != null) {
            markerOptions.icon(item.getIcon());
        } else {
            // markerIconRes is never assigned here, so it stays 0.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconRes));
        }

        if (item != null && item.getSnippet() != null) {
            markerOptions.snippet(item.getSnippet());
        }

        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(VClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
    }

}
