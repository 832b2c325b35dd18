// Stand-in for Firebase Crashlytics (firebase-crashlytics): keeps the logged messages, the recorded
// non-fatal exceptions and the user id in memory, where a test can read them, instead of sending
// them to Google.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            exceptions.add(throwable);
        }
    }

    public void setUserId(String identifier) {
        this.userId = identifier;
    }

    /** Messages passed to log, oldest first. */
    public List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Throwables passed to recordException, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }
}
