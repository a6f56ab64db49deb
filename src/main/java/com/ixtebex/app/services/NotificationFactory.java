/*
 * Builds job notifications and schedules the daily alarms that later trigger custom ones.
 * openNotification clears the class-level static state and reads the ringer mode. It then fills
 * title, message and image URLs from either a Firebase data payload or a custom jobCount object,
 * and calls defaultNotification or customNotification, which read those statics rather than taking
 * arguments. customNotification falls back to defaultNotification when its banner cannot be
 * downloaded. scheduleNotification turns "H:M" strings into daily wake-up alarms that broadcast to
 * AlarmBroadCastReceiver, with setRepeatingAlarm choosing today or tomorrow for the first firing.
 */
package com.ixtebex.app.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.services.alarm.AlarmBroadCastReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFactory {



    /**
     * These statics carry one notification's data from openNotification into the builder methods.
     * openNotification resets them all first, so values from an earlier message never reach the
     * next one.
     */
    private static PendingIntent pendingIntent;
    private static SharedPreferences sharedPreferences;
    private static String message="";
    private static String title ="";
    private static String banner_url="";
    private static String locations="";
    private static String categories="";
    private static String qualifications="";
    private static int notificationId;
    /**
     * At most one of the three ringer flags is true, since each is set by a single case of the
     * ringer-mode switch.
     */
    private static Boolean normal_mode = false;
    private static Boolean vibrate_mode = false;
    private static Boolean silent = false;
    private static String largeIconUrl;

    /**
     * FireBase reads only remoteMessage and Custom reads only customNotificationData, so the other
     * argument may be null.
     */
    public enum NotificationType {
        FireBase,
        Custom
    }
    /**
     * open Notification.
     */
    public static void openNotification(Context context, RemoteMessage remoteMessage, NotificationType type, JSONObject customNotificationData) {
        pendingIntent = null;
        sharedPreferences = null;
        message ="";
        title ="";
        banner_url="";
        locations="";
        categories="";
        qualifications="";
        notificationId= 0;
        normal_mode = false;
        vibrate_mode = false;
        silent = false;
        largeIconUrl = null;

// Create an explicit intent for an Activity in your app
        Intent intentHome = new Intent(context, HomeActivity.class);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The default tap target opens HomeActivity with request code 0. It is replaced below by a
        // request-code-1 intent carrying the post id when the payload has one.
        pendingIntent = PendingIntent.getActivity(context, 0, intentHome, PendingIntent.FLAG_ONE_SHOT);
        sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        AudioManager ringerService = (AudioManager) context.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        switch (ringerService.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                silent = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate_mode = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                normal_mode = true;
                break;
            default:
                break;
        }


        if(type == NotificationType.FireBase) {
                // A message with an empty data payload shows nothing.
                if (remoteMessage.getData().size() > 0) {
                    Log.d("NotificationFactory", "Message data payload: " + remoteMessage.getData().toString());
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    // Collapse keys key1 to key4 map to ids 1 to 4. Any other, empty or null key
                    // keeps id 0, so such notifications replace one another. Example: "key3" gets
                    // id 3, the same id as the Custom path, so the two overwrite each other.
                    String groupKey = remoteMessage.getCollapseKey();
                    if (groupKey != null) {
                        if (!groupKey.equals("")) {
                            if(groupKey.equalsIgnoreCase("key1")) {
                                notificationId = 1;
                            }else if(groupKey.equalsIgnoreCase("key2")){
                                notificationId = 2;
                            }else if(groupKey.equalsIgnoreCase("key3")){
                                notificationId = 3;
                            }else if(groupKey.equalsIgnoreCase("key4")){
                                notificationId = 4;
                            }
                        }
                    }
                    try {
                        // Each field is optional. Missing strings stay empty, and largeIconUrl
                        // stays null.
                        if (json.has("message"))
                            message = json.getString("message");
                        if (json.has("title"))
                            title = json.getString("title");
                        if (json.has("backgroundImage"))
                            banner_url = json.getString("backgroundImage");
                        if (json.has("locations"))
                            locations = json.getString("locations");
                        if (json.has("categories"))
                            categories = json.getString("categories");
                        if (json.has("qualifications"))
                            qualifications = json.getString("qualifications");
                        if (json.has("largeIcon")) {
                            largeIconUrl = json.getString("largeIcon");

                            // postId is read only inside the largeIcon branch. A payload with a
                            // postId but no largeIcon keeps the plain home intent.
                            if (json.has("postId")) {
                                String postId = json.getString("postId");
                                if (!postId.equals("")) {
                                    ArrayList<NewJobModel> jobList = new ArrayList<NewJobModel>();
                                    NewJobModel newJobModel = new NewJobModel();
                                    newJobModel.setPostId(postId);
                                    jobList.add(newJobModel);
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putParcelableArrayListExtra("list", jobList);
                                    intent.putExtra("launcher_activity", 103);
                                    intent.putExtra("position", 0);
                                    pendingIntent = PendingIntent.getActivity(context, 1 /* Request code */, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                                }
                            }
                        }
                        // Example: an empty or whitespace backgroundImage gives the default
                        // layout, while a banner URL on API 16 or later gives the custom layout
                        // with a big banner.
                        if(banner_url.trim().isEmpty()){
                            defaultNotification(context);
                        }else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                customNotification(context);
                            } else {
                                defaultNotification(context);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }else{
            // Custom notifications always use id 3. They appear only when jobCount parses to more
            // than zero. "0" shows nothing, while a missing or non-numeric jobCount throws and is
            // caught below.
            notificationId = 3;
            if (customNotificationData!=null){
                try {
                    String jobCount = customNotificationData.getString("jobCount");
                    title = jobCount + " "+context.getResources().getString(R.string.custom_notification_tittle_new_updates);
                    message = context.getResources().getString(R.string.custom_notification_message);
                    if (Integer.valueOf(jobCount)>0){
                        defaultNotification(context);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shows a standard notification from the static title, message, pendingIntent and
     * notificationId set by openNotification. The large icon defaults to the launcher icon and is
     * replaced by the download from largeIconUrl when it succeeds. A null or malformed URL throws
     * MalformedURLException, an IOException, so the launcher icon is kept. The download runs
     * synchronously on the calling thread.
     */
    private static void defaultNotification(Context context){
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Resources resources = context.getResources();
        int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        try {
            URL url = new URL(largeIconUrl);
            InputStream in = url.openConnection().getInputStream();
            largeIconBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch(IOException e) {
            System.out.println(e);
        }
        // decodeStream can return null for undecodable data, so scaling to the system large-icon
        // size is skipped then.
        if( largeIconBitmap != null) {
            largeIconBitmap = Bitmap.createScaledBitmap(largeIconBitmap, width, height , false);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;

        // Both user preferences default to enabled when never saved.
        Boolean vibrate_enable = sharedPreferences.getBoolean(Constants.APP_VIBRATE, true);
        Boolean rings_enable = sharedPreferences.getBoolean(Constants.APP_RINGS, true);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only once, and Android keeps its sound and vibration settings
            // after creation. Those settings come from the preferences and ringer mode at that
            // moment. Example: if the first notification arrives while the phone is silent, the
            // channel is created without sound and stays silent later.
            if (mNotificationManager.getNotificationChannel("Sarkari_Naukri_Channel_1") == null)
            {
                NotificationChannel channel = new NotificationChannel("Sarkari_Naukri_Channel_1",
                        "Sarkari_Naukri_Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Notification channel for receiving new jobs notification");
                if (vibrate_enable && vibrate_mode){
                    channel.enableVibration(true);
                }
                if (rings_enable && normal_mode) {
                    channel.enableLights(true);
                } else {
                    channel.setSound(null, null);
                }
                mNotificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, "Sarkari_Naukri_Channel_1");
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(largeIconBitmap)
                    .setColor(Color.RED)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
        }else{
            // Before Oreo the sound and vibration come from the builder. setDefaults replaces
            // rather than combines, but vibrate_mode and normal_mode are never both true, so at
            // most one call applies.
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(R.drawable.small_icon)
                    .setColor(Color.RED)
                    .setLargeIcon(largeIconBitmap)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);
            if (vibrate_enable && vibrate_mode) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if (rings_enable && normal_mode) {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        notificationBuilder.setContentIntent(pendingIntent);
        // Reusing an id replaces the shown notification with that id.
        mNotificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void customNotification(Context context)
    {
        // Uses the same large-icon download and scaling rules as defaultNotification.
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Resources resources = context.getResources();
        int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        try {
            URL url = new URL(largeIconUrl);
            InputStream in = url.openConnection().getInputStream();
            largeIconBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch(IOException e) {
            System.out.println(e);
        }
        if( largeIconBitmap != null) {
            largeIconBitmap = Bitmap.createScaledBitmap(largeIconBitmap, width, height , false);
        }
        // The custom_notification layout fills image_left, title and text now and image_banner
        // once the banner is downloaded.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Sarkari_Naukri_Channel_1")
                .setSmallIcon(R.drawable.small_icon)
                .setColor(Color.RED)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setContent(views);

        Boolean vibrate_enable = sharedPreferences.getBoolean(Constants.APP_VIBRATE, true);
        Boolean rings_enable = sharedPreferences.getBoolean(Constants.APP_RINGS, true);

        if (vibrate_enable && vibrate_mode) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        if (rings_enable && normal_mode) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        views.setImageViewBitmap(R.id.image_left, largeIconBitmap);
        views.setTextViewText(R.id.title,title);
        views.setTextViewText(R.id.text,message);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed, the same one as defaultNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("Sarkari_Naukri_Channel_1") == null) {
            NotificationChannel channel = new NotificationChannel("Sarkari_Naukri_Channel_1", "Sarkari_Naukri_Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Notification channel for receiving new jobs notification");
            channel.enableVibration(vibrate_enable && vibrate_mode);
            channel.enableLights(rings_enable && normal_mode);
            if (!(rings_enable && normal_mode)) channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification=builder.build();
        try {
            // Any IOException while fetching the banner, including a malformed URL, shows the
            // standard notification instead, using the same statics.
            InputStream in = new URL(banner_url).openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            views.setImageViewBitmap(R.id.image_banner, bitmap);
            notification.bigContentView = views;
            try {
                // Will display the notification in the notification bar
                notificationManager.notify(notificationId, notification);
            }catch (NullPointerException e){
                Log.e("Exception",e.toString());
            }
        } catch(IOException e){
            System.out.println(e);
            defaultNotification(context);
        }

    }
    public static void scheduleNotification(Context context,JSONArray time) {
        Intent intent = new Intent();
        intent.setClass(context, AlarmBroadCastReceiver.class);

        if (time != null){
            for (int i=0; i<time.length(); i++) {
// create a Unique ID for each pending intent
                PendingIntent pending = PendingIntent.getBroadcast(context, i, intent, 0);
                try{
                    // Each element must be "H:M". "09:05" and "9:5" both parse. Extra parts such
                    // as seconds are ignored. A value without a colon or with non-numbers throws;
                    // the exception is caught and logged, and the loop moves on to the next
                    // element.
                    String[] times = time.get(i).toString().split(":");
                    boolean success = setRepeatingAlarm(pending,Integer.valueOf(times[0]),Integer.valueOf(times[1]),context);
                    if(success){
                        Log.e("NotificationFactory", "alarm"+i+" set");
                    }else {
                        Log.e("NotificationFactory", "alarm"+i+" not set");
                    }
                } catch(Exception e){
                    Log.e("NotificationFactory", "scheduleNotification: " + e);
                }
            }
        }
    }
    /**
     * Returns false for hours outside 0 to 23, minutes outside 0 to 59, or any exception, and true
     * once the alarm is handed to AlarmManager.
     */
    public static boolean setRepeatingAlarm(PendingIntent alarmIntent,int hours,int minutes,Context context){
        try{
            if (hours <= 23 && hours >= 0 && minutes <= 59 && minutes >= 0) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar timeOff = Calendar.getInstance();
                int currentHour = timeOff.get(Calendar.HOUR_OF_DAY);
                int currentMin = timeOff.get(Calendar.MINUTE);
                // Example: at 14:30, a target of 14:29 moves to tomorrow, while 14:30 stays today
                // at second zero, just behind the clock, which AlarmManager treats as due at once.
                if (hours < currentHour){// simply checking if last date time was passed or not set.
                    timeOff.add(Calendar.DAY_OF_MONTH, 1);
                }else if(hours == currentHour && minutes < currentMin){ // hour is equal but minutes have already passed.
                    timeOff.add(Calendar.DAY_OF_MONTH, 1);
                }
                // add() has already rolled month and year, so reading them back keeps the date
                // correct. Example: Jan 31 plus one day reads back as Feb 1. Milliseconds keep
                // their current value.
                timeOff.set(timeOff.get(Calendar.YEAR), timeOff.get(Calendar.MONTH), timeOff.get(Calendar.DAY_OF_MONTH), hours, minutes, 0);
                Log.v("updateAlert", "setRepeatingAlarm ");
                // RTC_WAKEUP wakes the device and the alarm then repeats every day. From KitKat
                // on, setRepeating is inexact, so firing times may drift.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(),AlarmManager.INTERVAL_DAY, alarmIntent);
                Log.v("updateAlert", "timeOff.getTimeInMillis()" +timeOff+" "+ timeOff.getTimeInMillis());
                return true;
            }else {
                Log.v("Exception", "invalid setRepeatingAlarm time is hour:" + hours+"min:" +minutes);
                return false;
            }
        } catch(Exception e){
            Log.v("Exception", "setRepeatingAlarm "+e.toString());
            return false;
        }
    }
}
