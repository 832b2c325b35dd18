package com.garrevo.common.helpers;

import android.os.Build;

import java.io.File;

/**
 * Checks whether the device is rooted.
 */
public class RootUtil {

    /**
     * Places where a su binary or the Superuser app is usually found on a rooted device.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * @return true when the build is signed with test keys or a su binary is present
     */
    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        // "test-keys" marks a build not signed with release keys, which custom system images often
        // are.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Any one path is enough. A path that is unreadable or missing reads as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
