package com.garrevo.common.service;

import timber.log.Timber;

class TimeoutRunnable implements Runnable{

    FusedLocationClient client;

    @Override
    public void run() {
        // Read before stop, which sets the field to null; otherwise the error could not be
        // delivered.
        FusedLocationClient.FusedLocationCallback cb = client.callback;
        client.stop();

        if (cb != null) {
            cb.onLocationError("TimeoutOccurred");
        }

        Timber.w("Location timeout occurred.");
    }
}
