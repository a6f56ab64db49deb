// Stand-in for the Firebase class FirebaseInstanceIdService, written for this project.
// It talks to no server. Starting the service calls onTokenRefresh once, as the library does
// when a token is made.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.setContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
