// Stand-in for Google Maps' Marker (play-services-maps): a marker kept by the stand-in GoogleMap, so the app's map code runs without Play services.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker from MarkerOptions. It keeps the properties
 * the app reads back; remove() takes it off its map.
 */
public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean flat;
    private float rotation;
    private boolean visible = true;
    private boolean removed;

    // Stand-in only: real markers are made by the map from a remote delegate.
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.flat = options.isFlat();
        this.rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    // Stand-in only (the real Marker has no getter for its icon): lets tests see what is drawn.
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    /**
     * Shows the info window of this marker through the map's InfoWindowAdapter. As on the real
     * map, a marker without a title shows none.
     */
    public void showInfoWindow() {
        if (!removed && visible && title != null) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        if (!removed) {
            hideInfoWindow();
            removed = true;
            map.remove(this);
        }
    }
}
