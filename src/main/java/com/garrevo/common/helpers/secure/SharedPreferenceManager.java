package com.garrevo.common.helpers.secure;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the app's named preference files, all private to the app.
 */
public final class SharedPreferenceManager {

    private SharedPreferenceManager() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // The same name gives the same shared instance on every call. MODE_PRIVATE keeps other
        // apps out.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
