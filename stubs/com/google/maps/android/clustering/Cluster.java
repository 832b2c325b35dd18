// Stand-in for android-maps-utils' Cluster (com.google.maps.android.clustering), so the app's clustering code runs without Play services.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * A group of ClusterItems shown at one position.
 */
public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
