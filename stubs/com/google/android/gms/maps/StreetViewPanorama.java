// Stand-in for Google Maps' StreetViewPanorama (play-services-maps): keeps the position it is sent to, so the app's street view code runs without Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * The panorama of a SupportStreetViewPanoramaFragment. With no imagery here, the panorama is taken
 * to be exactly at the position it is sent to.
 */
public final class StreetViewPanorama {

    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.location = new StreetViewPanoramaLocation(position);
    }

    /**
     * Null until setPosition has been called, as the real panorama is before one loads.
     */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
