package com.garrevo.common.helpers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Gives the device's identity: its ANDROID_ID and its model.
 */
public class DeviceHelper {

    /**
     * @return the device's ANDROID_ID
     */
    public static String getMobileId(Context context) {
        // ANDROID_ID differs between device users and can change after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return manufacturer and model of the device, e.g. "samsung SM-G950F"
     */
    public static String getDeviceCode() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
