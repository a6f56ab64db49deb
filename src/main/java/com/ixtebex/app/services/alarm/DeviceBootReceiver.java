/*
 * After boot, restores notification timings from the saved CUSTOM_NOTIFICATION_TIMING_JSON array.
 * A non-empty array goes straight to NotificationFactory.scheduleNotification; otherwise
 * GetNotificationTime fetches the timings from the server.
 */
package com.ixtebex.app.services.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ixtebex.app.global.Constants;
import com.ixtebex.app.services.GetNotificationTime;
import com.ixtebex.app.services.NotificationFactory;

import org.json.JSONArray;

public class DeviceBootReceiver extends BroadcastReceiver {

    public static String TAG = "DeviceBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action delivered to this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            /* Setting the alarm here */
            Toast.makeText(context, "customNotificationJson ", Toast.LENGTH_LONG).show();

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME,
                    Context.MODE_PRIVATE);
            // The "[]" default makes a never-saved value parse to an empty array, which takes the
            // server-fetch branch.
            String customNotificationJson = sharedPreferences.getString("CUSTOM_NOTIFICATION_TIMING_JSON","[]");

            JSONArray array = null;

            try {
                // A malformed stored string throws JSONException here. It is caught below, so
                // neither scheduling nor the fetch runs.
                array = new JSONArray(customNotificationJson);

                if(array!=null && array.length()>0){
                    NotificationFactory.scheduleNotification(context,array);
                }
                else{
                    GetNotificationTime getNotificationTime = new GetNotificationTime(context);
                    getNotificationTime.execute(Constants.SERVER_URL+"getUserNotificationTime");

                }

                Log.e(TAG,"customNotificationJson "+customNotificationJson);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
