// Stand-in for android-maps-utils' DefaultClusterRenderer (com.google.maps.android.clustering.view): draws clusters and items as markers on the map, so the app's clustering code runs without Play services.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws each cluster that shouldRenderAsCluster accepts as one marker, and every other item as a
 * marker of its own, made from the item's position, title and snippet and then passed through
 * onBeforeClusterItemRendered / onClusterItemRendered. An item that stays single between two
 * clusterings keeps its marker, moved to the item's position. Markers go into the
 * ClusterManager's collections, whose click events come back here and on to the listeners.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final ClusterManager<T> mClusterManager;
    private Map<T, Marker> mItemMarkers = new HashMap<>();
    private final Map<Marker, T> mMarkerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> mMarkerClusters = new HashMap<>();

    private ClusterManager.OnClusterClickListener<T> mClickListener;
    private ClusterManager.OnClusterItemClickListener<T> mItemClickListener;
    private ClusterManager.OnClusterItemInfoWindowClickListener<T> mItemInfoWindowClickListener;

    /**
     * Context and map are ignored here. The library uses the context for screen density and
     * cluster icons.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mClusterManager = clusterManager;
    }

    @Override
    public void onAdd() {
        mClusterManager.getMarkerCollection().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return mItemClickListener != null && mItemClickListener.onClusterItemClick(mMarkerItems.get(marker));
            }
        });
        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mItemInfoWindowClickListener != null) {
                    mItemInfoWindowClickListener.onClusterItemInfoWindowClick(mMarkerItems.get(marker));
                }
            }
        });
        mClusterManager.getClusterMarkerCollection().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return mClickListener != null && mClickListener.onClusterClick(mMarkerClusters.get(marker));
            }
        });
    }

    @Override
    public void onRemove() {
        mClusterManager.getMarkerCollection().setOnMarkerClickListener(null);
        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(null);
        mClusterManager.getClusterMarkerCollection().setOnMarkerClickListener(null);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : mMarkerClusters.keySet()) {
            mClusterManager.getClusterMarkerCollection().remove(marker);
        }
        mMarkerClusters.clear();
        mMarkerItems.clear();
        Map<T, Marker> itemMarkers = new HashMap<>();

        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // Only a position is set: no icon showing the item count and no
                // onBeforeClusterRendered or onClusterRendered call, unlike the library.
                MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                Marker marker = mClusterManager.getClusterMarkerCollection().addMarker(markerOptions);
                mMarkerClusters.put(marker, cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = mItemMarkers.remove(item);
                if (marker != null) {
                    marker.setPosition(item.getPosition());
                } else {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    if (item.getTitle() != null && item.getSnippet() != null) {
                        markerOptions.title(item.getTitle());
                        markerOptions.snippet(item.getSnippet());
                    } else if (item.getTitle() != null) {
                        markerOptions.title(item.getTitle());
                    } else if (item.getSnippet() != null) {
                        markerOptions.title(item.getSnippet());
                    }
                    onBeforeClusterItemRendered(item, markerOptions);
                    marker = mClusterManager.getMarkerCollection().addMarker(markerOptions);
                    onClusterItemRendered(item, marker);
                }
                itemMarkers.put(item, marker);
                mMarkerItems.put(marker, item);
            }
        }

        // Items that are gone, or are now inside a cluster marker, lose their own marker.
        for (Marker stale : mItemMarkers.values()) {
            mClusterManager.getMarkerCollection().remove(stale);
        }
        mItemMarkers = itemMarkers;
    }

    /**
     * By default clusters of four or more items are drawn as one marker.
     */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /**
     * Called before the marker of a single item is added; the options already hold the item's
     * position, title and snippet.
     */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Called after the marker of a single item is added.
     */
    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener) {
        mItemInfoWindowClickListener = listener;
    }
}
