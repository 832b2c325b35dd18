// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes the CameraUpdates that GoogleMap applies to its camera.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, map) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the camera on the bounds and, once the map view has a size, zooms so that the bounds
     * fit inside it less the padding (in pixels) on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Before layout the zoom is kept here; the real map throws IllegalStateException.
        return new CameraUpdate((current, map) -> new CameraPosition(bounds.getCenter(),
                map.zoomToFit(bounds, padding, current.zoom), 0.0f, 0.0f));
    }
}
