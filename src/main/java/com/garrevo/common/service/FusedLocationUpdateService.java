/*
 * Service that keeps the fused provider sending updates roughly every ten seconds on a background
 * HandlerThread. It stores each non-null location in lastLocation and sends it as a local
 * broadcast under a fixed action and extra key. onCreate builds the client and callback, asks once
 * for the last known location, starts the thread, and only then requests updates, because that
 * request needs the thread's looper. Provider flags are re-read when the service is bound,
 * rebound, started, or when the configuration changes. onDestroy removes the updates and quits the
 * thread.
 */
package com.garrevo.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public class FusedLocationUpdateService extends Service {

    public class LocalBinder extends Binder {

    }

    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private final IBinder binder = new LocalBinder();

    /**
     * Volatile because it is written from the update callback on the handler thread and from the
     * last-location completion listener.
     */
    private volatile Location lastLocation;

    private static final String logTag = FusedLocationUpdateService.class.getSimpleName();

    /**
     * The current location provider state
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private boolean highAccuracy = false;

    private Handler handler;

    private static boolean running = false;
    /* simple flag to track whether the configuration has changed */
    private boolean changingConfiguration = false;
    private boolean needsLocationUpdate = true;

    private void refreshLocationState(){
        this.gpsEnabled = LocationHelper.isGpsEnabled(this);
        this.networkEnabled = LocationHelper.isNetworkEnabled(this);
        // True only in the high-accuracy mode; battery-saving and device-only modes give false.
        this.highAccuracy = LocationHelper.getLocationMode(this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * LocationResult.getLastLocation can be null; updateLocation ignores that case.
     */
    private void handleLocation(Location location){
        updateLocation(location);
    }

    private void broadcastLocation(Location location){
        Intent i = new Intent("com.garrevo.common.service.broadcast");
        i.putExtra("com.garrevo.common.service.location", location);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(i);
    }

    /**
     * Synchronized so that storing and broadcasting one location are not interleaved with the
     * other caller's update.
     */
    private synchronized void updateLocation(Location location){
        if(location == null){
            return;
        }
        this.lastLocation = location;
        broadcastLocation(location);
    }

    @SuppressWarnings("MissingPermission")
    private void requestLastLocation() {
        try {
            locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // The task can succeed with a null result when the device has no known
                    // location; that is logged as a failure.
                    if (task.isSuccessful() && task.getResult() != null) {
                        updateLocation(task.getResult());
                    } else {
                        Timber.w("Failed to get location.");
                    }
                }
            });
        } catch (SecurityException unlikely) {
            Timber.e(unlikely, "Lost location permission.");
        }
    }

    /**
     * New locations reach locationCallback on the handler's thread, about every ten seconds.
     */
    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates() {
        try {
            // The looper argument makes locationCallback run on the handler thread instead of the
            // main thread.
            locationClient.requestLocationUpdates(new LocationRequest.Builder(10000).build(), locationCallback, handler.getLooper());
        } catch (SecurityException unlikely) {
            Timber.e(unlikely, "Lost location permission.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.i("in onBind()");
        refreshLocationState();
        // Passing false takes the service out of the foreground but keeps its notification, if one
        // was posted.
        stopForeground(false);
        changingConfiguration = false;
        return binder;
    }

    /**
     * Called when the configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLocationState();
        changingConfiguration = true;
    }

    @Override
    public void onCreate() {
        Timber.i("onCreate");
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                handleLocation(locationResult.getLastLocation());
            }
        };
        refreshLocationState();
        requestLastLocation();
        // Must start before requestLocationUpdates, which reads handler.getLooper().
        HandlerThread handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        requestLocationUpdates();
    }

    @Override
    public void onDestroy() {
        // Stops the updates, clears pending handler work and quits the handler thread.
        locationClient.removeLocationUpdates(locationCallback);
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }

    @Override
    public void onRebind(Intent intent) {
        Timber.i("in onRebind()");
        refreshLocationState();
        stopForeground(false);
        changingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.i("Service started");
        refreshLocationState();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.i("Last client unbound from service");
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }
}
