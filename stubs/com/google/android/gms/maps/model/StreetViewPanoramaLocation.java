// Stand-in for Google Maps' StreetViewPanoramaLocation (play-services-maps), so the app's street view code runs without Play services.
package com.google.android.gms.maps.model;

/**
 * Where a panorama is. The real class also carries the panorama id and links to its neighbours,
 * which the stand-in has none of.
 */
public class StreetViewPanoramaLocation {

    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
