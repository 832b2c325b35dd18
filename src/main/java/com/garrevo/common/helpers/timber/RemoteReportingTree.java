package com.garrevo.common.helpers.timber;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import g.a.a_2;

/**
 * Forwards info-level and higher logs to Crashlytics, plus any attached throwable as a non-fatal.
 */
public class RemoteReportingTree extends a_2.c_2 {

    @Override
    protected void i(int priority, String tag, String message, Throwable throwable) {
        // Debug and verbose lines are dropped even if h lets them through.
        if (priority == Log.DEBUG || priority == Log.VERBOSE) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(message);

        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    @Override
    public boolean h(String tag, int priority) {
        // INFO and above only; matches the early return in i.
        return priority >= Log.INFO;
    }
}
