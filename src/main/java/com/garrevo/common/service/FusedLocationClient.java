/*
 * Relays single locations from the fused provider to a FusedLocationCallback and also listens for
 * Play services connection events and permission results. LocationUpdateCallback passes each
 * location to sendLocationResult, which cancels any pending timeout and forwards non-null
 * locations. TimeoutRunnable reads the package-visible callback, calls stop, and then reports a
 * timeout error. stop removes updates and clears the callback, so any later result is dropped with
 * a warning. sendLocationResult and stop are synchronized on the instance, so a delivery and a
 * stop cannot interleave.
 */
package com.garrevo.common.service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

public class FusedLocationClient implements
                                GoogleApiClient.ConnectionCallbacks,
                                GoogleApiClient.OnConnectionFailedListener,
                                ActivityCompat.OnRequestPermissionsResultCallback {

    private Context context;
    /**
     * Package-private so TimeoutRunnable can read it before stop sets it to null.
     */
    FusedLocationCallback callback;
    private LocationCallback locationCallback;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private FusedLocationProviderClient locationClient;
    /**
     * The timeout handler and runnable are touched only when this is greater than zero; at 0 no
     * timeout is cancelled.
     */
    private long timeoutMillis;
    private boolean stopped;

    public FusedLocationClient(Context context) {
        this.context = context;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    final synchronized void sendLocationResult(Location location) {
        if (callback == null) {
            Timber.w("sendLocationResult called but locationCallback is null");
            return;
        }
        if (location == null) {
            Timber.w("sendLocationResult called but location is null");
            return;
        }

        // Cancelling here keeps a location that arrives in time from also being reported as a
        // timeout later.
        if (timeoutMillis > 0){
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        // The callback is not cleared here, so it stays registered and receives every later
        // location until stop runs.
        callback.onLocationResult(location);
    }

    private void stopLocationUpdates() {
        if (timeoutMillis > 0) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        try {
            this.removeLocationUpdates();
        } finally {
            callback = null;
            stopped = true;
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only warns, and only when neither fine nor coarse location is granted; nothing is
        // requested or stopped.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION is not granted.");
        }
    }

    /**
     * Any exception from stopping is swallowed, so a caller cannot tell whether the updates were
     * removed.
     */
    public synchronized void stop(){
        try{
            stopLocationUpdates();
        }catch(Exception e){

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try{
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // The error dialog needs an Activity; with any other context nothing is shown.
            if(context instanceof Activity){
                Dialog dialog = availability.getErrorDialog((Activity)context, connectionResult.getErrorCode(), 100);
                dialog.show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Timber.w("onConnectionSuspended: %s", cause);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public interface FusedLocationCallback {
        void onLocationResult(@NonNull Location location);

        void onLocationError(@NonNull String errorCode);
    }
}
