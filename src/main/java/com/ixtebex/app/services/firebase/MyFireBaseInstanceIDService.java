/*
 * On each FCM token refresh, subscribes to the "jobs" topic and saves the new token in shared
 * preferences under the FCM_TOKEN string resource key. It then announces the token with a local
 * FireBaseTokenRefreshed broadcast.
 */
package com.ixtebex.app.services.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixtebex.app.R;
import com.ixtebex.app.global.Constants;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The topic subscription runs before the null check, so it happens even when no token is
        // available yet.
        FirebaseMessaging.getInstance().subscribeToTopic("jobs");
        Log.v("MyFireBaseInstanceIDService", "testing "+refreshedToken);

        if(refreshedToken!=null){
            Context context = getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getString(R.string.FCM_TOKEN),refreshedToken);
            // commit writes synchronously, so a receiver of the broadcast sent next can read the
            // new token from preferences.
            editor.commit();

            broadCastTokenRefresh();
        }


    }

    private void broadCastTokenRefresh(){
        Intent intent = new Intent("FireBaseTokenRefreshed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
