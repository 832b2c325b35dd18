// Stand-in for Firebase Analytics (firebase-analytics): keeps the user id and the logged events in
// memory, where a test can read them, instead of sending them to Google.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String userId;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
    }

    public String getUserId() {
        return userId;
    }

    /** Names of the logged events, oldest first. */
    public List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
