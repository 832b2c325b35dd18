// Stand-in for android-maps-utils' StaticCluster (com.google.maps.android.clustering.algo), so the app's clustering code runs without Play services.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A cluster with a fixed centre and the items added to it.
 */
public class StaticCluster<T extends ClusterItem> implements Cluster<T> {

    private final LatLng mCenter;
    private final List<T> mItems = new ArrayList<>();

    public StaticCluster(LatLng center) {
        mCenter = center;
    }

    public boolean add(T t) {
        return mItems.add(t);
    }

    /**
     * Unlike the library's StaticCluster, this stub has no equals or hashCode, so clusters compare
     * by identity.
     */
    @Override
    public LatLng getPosition() {
        return mCenter;
    }

    @Override
    public Collection<T> getItems() {
        return mItems;
    }

    @Override
    public int getSize() {
        return mItems.size();
    }
}
