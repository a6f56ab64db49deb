// Stand-in for the Firebase class FirebaseInstanceId, written for this project.
// It talks to no server: the token is a random UUID made once on the device and kept in the
// application's SharedPreferences, so it stays the same afterwards.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREF_NAME = "stub_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static Context appContext;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Set by FirebaseInstanceIdService.onCreate, the only place the code asks for a token from.
     */
    static synchronized void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Without a Context the token is kept in memory only, so it lasts until the process ends.
     */
    public synchronized String getToken() {
        if (token == null && appContext != null) {
            SharedPreferences preferences = appContext.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
            token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
