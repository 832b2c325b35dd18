/*
 * Tags Firebase Analytics and Crashlytics with the same user id in one call. create builds a new
 * wrapper each time, taking each library's shared instance, and identifyUser passes the given id
 * to both.
 */
package com.allenia.mobile.managers;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsManager {

    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseCrashlytics crashlytics;

    private Context context;

    private AnalyticsManager(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        crashlytics = FirebaseCrashlytics.getInstance();
        this.context = context;
    }

    public static AnalyticsManager create (Context context){
        return new AnalyticsManager(context);
    }

    public void identifyUser(String user){
        firebaseAnalytics.setUserId(user);
        crashlytics.setUserId(user);
    }

}
