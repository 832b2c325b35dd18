// Stand-in for Google Maps' Polyline (play-services-maps): a line kept by the stand-in GoogleMap, so the app's map code runs without Play services.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a GoogleMap, made by GoogleMap.addPolyline from PolylineOptions. remove() takes it
 * off its map.
 */
public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private boolean removed;

    // Stand-in only: real polylines are made by the map from a remote delegate.
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
    }

    /**
     * A copy of the vertices, as the real method returns.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            map.remove(this);
        }
    }
}
