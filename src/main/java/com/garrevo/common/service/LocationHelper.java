package com.garrevo.common.service;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's location provider settings.
 */
class LocationHelper {

    private LocationHelper() {
    }

    static boolean isGpsEnabled(Context context) {
        // getSystemService may return null. That reads as the provider being off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    static boolean isNetworkEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * One of the Settings.Secure.LOCATION_MODE_* values; LOCATION_MODE_OFF when the setting is absent.
     */
    static int getLocationMode(Context context) {
        // The default keeps a missing setting from throwing SettingNotFoundException and makes it
        // read as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }
}
