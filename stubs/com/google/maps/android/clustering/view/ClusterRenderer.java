// Stand-in for android-maps-utils' ClusterRenderer (com.google.maps.android.clustering.view), so the app's clustering code runs without Play services.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Set;

/**
 * Draws the clusters that ClusterManager computes.
 */
public interface ClusterRenderer<T extends ClusterItem> {

    /**
     * Called with the new clusters each time ClusterManager reclusters.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener);

    void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener);

    void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener);

    /**
     * Called when the renderer is set on a ClusterManager.
     */
    void onAdd();

    /**
     * Called when the renderer is replaced.
     */
    void onRemove();
}
