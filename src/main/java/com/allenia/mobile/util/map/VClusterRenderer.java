/*
 * Draws fleet markers on a Google map, grouping markers into a cluster only when clustering is on
 * and the group holds more than four items. Each single marker takes its icon and snippet from its
 * cluster item and, when the item has a heading, lies flat and rotated.
 */
package com.allenia.mobile.util.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.allenia.opet.R;
import com.garrevo.common.map.VClusterItem;

public class VClusterRenderer extends DefaultClusterRenderer<VClusterItem> {

    private boolean clusteringEnabled = true;
    protected int defaultIconRes = R.drawable.carpin;

    public VClusterRenderer(Context context, GoogleMap map, ClusterManager<VClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<VClusterItem> cluster) {
        // With clustering on, a group of 5 or more becomes a cluster and 4 or fewer stay single
        // markers; with it off, the result is false for every size.
        return this.clusteringEnabled ? cluster.getSize() > 4 : this.clusteringEnabled;
    }

    @Override
    protected void onBeforeClusterItemRendered(VClusterItem item, MarkerOptions markerOptions) {

        markerOptions.icon(item.getMarkerIcon());
        markerOptions.snippet(item.getMarkerLabel());

        if (item.hasHeading()) {
            // The heading is turned by 180 degrees, so 90 becomes a rotation of 270; a flat marker
            // keeps that angle against the map surface.
            float heading = item.getHeading() + 180;
            markerOptions.flat(true);
            markerOptions.rotation(heading);
        }

        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    public void setClusteringEnabled(boolean clusteringEnabled) {
        this.clusteringEnabled = clusteringEnabled;
    }
}
