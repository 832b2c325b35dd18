// Stand-in for Google Maps' RuntimeRemoteException (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps.model;

/**
 * A RemoteException from the maps service, rethrown unchecked.
 */
public final class RuntimeRemoteException extends RuntimeException {
}
