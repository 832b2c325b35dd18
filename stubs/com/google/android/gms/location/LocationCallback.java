// Stand-in for Google Play services' LocationCallback (play-services-location): the callback the
// app hands to the FusedLocationProviderClient stand-in.
package com.google.android.gms.location;

/**
 * Lacks the real class's onLocationAvailability.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
