// Stand-in for Google Maps' UiSettings (play-services-maps): keeps the map's UI switches, so the app's map code runs without Play services.
package com.google.android.gms.maps;

/**
 * The on-map controls of a GoogleMap. The defaults are those of the real map.
 */
public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
