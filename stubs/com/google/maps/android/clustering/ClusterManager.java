// Stand-in for android-maps-utils' ClusterManager (com.google.maps.android.clustering): groups its items and renders them through its renderer as markers on the map, so the app's clustering code runs without Play services.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the items and, on cluster(), groups them and hands the groups to the renderer. Items
 * closer than 100 dp at the current zoom (the same Mercator grid cell) form one cluster; the
 * renderer decides with shouldRenderAsCluster whether a cluster is drawn as one marker or as its
 * items. Clustering runs at once on the calling thread.
 */
public class ClusterManager<T extends ClusterItem> implements
        GoogleMap.OnMarkerClickListener {

    private static final double MAX_DISTANCE_DP = 100;

    private final GoogleMap mMap;
    private final MarkerManager mMarkerManager;
    private final MarkerManager.Collection mMarkers;
    private final MarkerManager.Collection mClusterMarkers;
    private final Set<T> mItems = new LinkedHashSet<>();
    private ClusterRenderer<T> mRenderer;

    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        mMap = map;
        mMarkerManager = markerManager;
        mClusterMarkers = markerManager.newCollection();
        mMarkers = markerManager.newCollection();
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
        mRenderer.onAdd();
    }

    public MarkerManager.Collection getMarkerCollection() {
        return mMarkers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return mClusterMarkers;
    }

    public MarkerManager getMarkerManager() {
        return mMarkerManager;
    }

    /**
     * Takes the markers of the old renderer off the map, gives the listeners to the new one and
     * reclusters.
     */
    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer.setOnClusterClickListener(null);
        mRenderer.setOnClusterItemClickListener(null);
        mRenderer.setOnClusterItemInfoWindowClickListener(null);
        mClusterMarkers.clear();
        mMarkers.clear();
        mRenderer.onRemove();
        mRenderer = renderer;
        mRenderer.onAdd();
        mRenderer.setOnClusterClickListener(mOnClusterClickListener);
        mRenderer.setOnClusterItemClickListener(mOnClusterItemClickListener);
        mRenderer.setOnClusterItemInfoWindowClickListener(mOnClusterItemInfoWindowClickListener);
        cluster();
    }

    public boolean addItem(T item) {
        return mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    /**
     * Groups the items by 100 dp cells of the world at the current zoom and renders the groups.
     */
    public void cluster() {
        // Unlike the library's ClusterManager, this stub has no onCameraIdle, so nothing
        // reclusters on a zoom change. Callers must call cluster() again themselves.
        float zoom = mMap.getCameraPosition().zoom;
        double cell = MAX_DISTANCE_DP / (256.0 * Math.pow(2, zoom));
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : mItems) {
            LatLng position = item.getPosition();
            double x = position.longitude / 360.0 + 0.5;
            double sinY = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
            double y = 0.5 - Math.log((1 + sinY) / (1 - sinY)) / (4 * Math.PI);
            // Items are grouped by fixed grid cells, not by the library's default distance-based
            // algorithm, so two items 1 dp apart on either side of a cell border stay apart.
            String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
            StaticCluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new StaticCluster<>(position);
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        mRenderer.onClustersChanged(new LinkedHashSet<>(cells.values()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return getMarkerManager().onMarkerClick(marker);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
        mRenderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
        mRenderer.setOnClusterItemClickListener(listener);
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
        mRenderer.setOnClusterItemInfoWindowClickListener(listener);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        /**
         * @return true if the click was handled and the default (info window) must not follow.
         */
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /**
         * @return true if the click was handled and the default (info window) must not follow.
         */
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }
}
