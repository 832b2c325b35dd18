/*
 * Mutable map item that carries a position, a title, a snippet and an icon for the clustering
 * library, plus a visibility flag and a z-index. The constructor sets the first four, while
 * visible starts false and zIndex starts at 0 until their setters run. Some accessors come in
 * pairs that return the same field: getIcon and getMarkerIcon both return icon, and getTitle and
 * getMarkerLabel both return title.
 */
package com.garrevo.common.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class VClusterItem implements ClusterItem, Cloneable {

    private BitmapDescriptor icon;
    /**
     * No constructor or setter in this class assigns it, so getSubtitle returns null.
     */
    private String subtitle;
    private String title;
    private String snippet;
    private LatLng position;

    /**
     * Defaults to false; the constructor does not set it.
     */
    private boolean visible;
    private int zIndex;

    public VClusterItem(
            LatLng position,
            String title,
            String snippet,
            BitmapDescriptor bitmapDescriptor) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = bitmapDescriptor;
    }

    public int getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public boolean getVisible() {
        return this.visible;
    }

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setIcon(BitmapDescriptor bitmapDescriptor) {
        this.icon = bitmapDescriptor;
    }

    /**
     * Replaces the position the clustering library reads through getPosition.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same field as getIcon; setIcon changes the result of both.
     */
    public BitmapDescriptor getMarkerIcon() {
        return this.icon;
    }

    /**
     * The text shown on the marker: the title, that is the plate and name of the vehicle.
     */
    public String getMarkerLabel() {
        return this.title;
    }

    /**
     * The item keeps no heading of its own: the heading is drawn into the icon (see VAsset), so
     * the marker is not rotated again.
     */
    public boolean hasHeading() {
        return false;
    }

    /**
     * Always 0; it pairs with hasHeading returning false.
     */
    public float getHeading() {
        return 0;
    }
}
