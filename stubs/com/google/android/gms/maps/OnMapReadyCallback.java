// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
