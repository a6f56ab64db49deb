// Stand-in for the Firebase class FirebaseAnalytics, written for this project.
// It sends nothing to any server; events are only written to the debug log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "setCurrentScreen " + screenName + " " + screenClassOverride);
    }
}
