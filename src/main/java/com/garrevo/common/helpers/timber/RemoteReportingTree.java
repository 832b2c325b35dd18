package com.garrevo.common.helpers.timber;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Forwards info-level and higher logs to Crashlytics, plus any attached throwable as a non-fatal.
 */
public class RemoteReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        // Debug and verbose lines are dropped even if isLoggable lets them through.
        if (priority == Log.DEBUG || priority == Log.VERBOSE) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(message);

        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    @Override
    public boolean isLoggable(String tag, int priority) {
        // INFO and above only; matches the early return in log.
        return priority >= Log.INFO;
    }
}
