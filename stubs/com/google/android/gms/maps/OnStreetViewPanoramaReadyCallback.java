// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (play-services-maps), so the app's street view code runs without Play services.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {

    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
