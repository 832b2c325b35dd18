/*
 * Location callback that passes each location in a delivered batch, oldest first, to its client's
 * sendLocationResult. The client field must be set before updates arrive.
 */
package com.garrevo.common.service;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LocationUpdateCallback extends LocationCallback {

    FusedLocationClient client;

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }

        for (Location location : locationResult.getLocations()) {
            client.sendLocationResult(location);
        }

    }
}
