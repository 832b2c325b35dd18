// Stand-in for Google Play services' LocationCallback (play-services-location): receives the
// batches of locations a FusedLocationProviderClient stand-in delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
