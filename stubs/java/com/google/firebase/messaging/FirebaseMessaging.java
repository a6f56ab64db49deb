// Stand-in for the Firebase class FirebaseMessaging, written for this project.
// It talks to no server; a topic subscription is only written to the debug log.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribeToTopic " + topic);
    }
}
