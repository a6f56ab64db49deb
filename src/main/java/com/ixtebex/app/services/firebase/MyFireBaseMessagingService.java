/*
 * Handles each incoming FCM message in two independent steps. It shows a FireBase-type
 * notification when the data payload has willShow set to true. Then, if the last new-post count
 * fetch failed, it retries that fetch using the same API-level split as AlarmBroadCastReceiver.
 */
package com.ixtebex.app.services.firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.services.NotificationFactory;
import com.ixtebex.app.services.alarm.NotificationIntentService;

import java.util.Calendar;

import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MyFireBaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // A missing or non-boolean willShow skips the notification. Any parsing error is
            // caught, so the retry check below still runs.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            if(jsonObject.has("willShow") && jsonObject.getBoolean("willShow")) {
                NotificationFactory.openNotification(this,remoteMessage, NotificationFactory.NotificationType.FireBase,null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v(TAG,remoteMessage.toString());

        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME,MODE_PRIVATE);
        boolean isCountNotificationGen = preferences.getBoolean("COUNT_NOTIFICATION_GEN",false);
        if(!isCountNotificationGen){
            // With the "0" default, diff equals the whole current epoch time, far over 20 hours,
            // so no retry happens until a failure has stored its time.
            String previousInvoke = preferences.getString("NOTI_SERVICE_INVOKE_TIME","0");

            try{
                long currTimeMillis = Calendar.getInstance().getTimeInMillis();
                // A stored value that is not a number throws NumberFormatException, which is
                // caught below and skips the retry.
                long diff = currTimeMillis - Long.valueOf(previousInvoke);
                // 20*60*60*1000 is 72,000,000 ms, which fits in an int before it is widened to
                // long.
                long requiredDiff = 20*60*60*1000; //20 hrs

                // Retry the count fetch only if the last failed attempt was within 20 hours
                if(diff<requiredDiff){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Utility.scheduleJob(this);
                    } else {
                        // Your logic for android 7 and before devices.
                        Intent myIntent = new Intent(this, NotificationIntentService.class);
                        startService(myIntent);
                    }

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }



        }


    }
}
