// Stand-in for Google Play services' LocationServices (play-services-location): hands out a
// FusedLocationProviderClient backed by android.location.LocationManager, so the app's location code
// runs without Play services.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
