/*
 * Reacts to an alarm broadcast by starting the new-post count check: through Utility.scheduleJob
 * on Android O and later, and otherwise by starting NotificationIntentService directly.
 */
package com.ixtebex.app.services.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixtebex.app.global.Utility;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    public static String TAG = "AlarmBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG,"onReceive called");
        // The split at API 26 keeps the direct startService call to older releases, where
        // background service starts from a receiver are not restricted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utility.scheduleJob(context);
        } else {
            // Your logic for android 7 and before devices.
            Intent myIntent = new Intent(context, NotificationIntentService.class);
            context.startService(myIntent);
        }
    }
}
