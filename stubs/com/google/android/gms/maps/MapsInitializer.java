// Stand-in for Google Maps' MapsInitializer (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing has to be loaded for the stand-in maps, so initialisation always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns ConnectionResult.SUCCESS (0), as the real method does once the maps module is loaded.
     */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
