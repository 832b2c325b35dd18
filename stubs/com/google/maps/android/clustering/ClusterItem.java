// Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering), so the app's clustering code runs without Play services.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * An item that ClusterManager places on the map, alone or in a cluster.
 */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
