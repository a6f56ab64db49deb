/*
 * Static helpers called without an instance: scheduling a one-off background job, checking and
 * reformatting strings, turning a second count into a localized "ago" phrase, reading network,
 * device and app-version facts, taking a URL's last segment, parsing timestamps to epoch
 * milliseconds, and comparing the server clock with the device clock. The only shared state
 * written here is MyApplication's USE_SYSTEM_DATE_TIME and SERVER_DATE_TIME static fields, set by
 * updateServerTimeVar.
 */
package com.ixtebex.app.global;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.services.alarm.OreoJobService;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utility {

    /**
     * Schedules OreoJobService to run once, at the latest within three seconds.
     * @param context :
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, OreoJobService.class);
        // Job id 0 is fixed, so scheduling again replaces any pending job with that id rather than
        // adding a second one. Zero minimum latency lets the job start at once, and the
        // three-second override deadline makes it run by then even if no other condition holds.
        JobInfo info = new JobInfo.Builder(0, componentName)
                .setMinimumLatency(0)
                .setOverrideDeadline(3 * 1000)
                .build();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.schedule(info);
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional sign, digits, an optional dot, then at least one digit. "-3.5", "12"
        // and ".5" match, while "5.", "1e3" and the empty string do not. Null returns false
        // instead of throwing.
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Uppercases the first letter at the start and the first letter after whitespace, and leaves
     * every other character as it is. A non-letter does not use up the capital, so "4g phone"
     * becomes "4G Phone".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Splits sec into hours, minutes and seconds, then returns only the largest unit followed by
     * the "ago" string. 90000 gives 25 hours and so 1 day; 3725 gives 1 hour; 150 gives 2 minutes.
     * Counts of one use the singular resource, and zero or any negative input falls through to the
     * final zero-seconds string.
     */
    public static String secToTimeNew(int sec,Context context) {
        int hours = sec / 3600;
        int minutes = sec % 3600 / 60;
        int seconds = sec % 60;

        String hoursRes = hours > 0 ? hours + " " +context.getString(R.string.hours) : "";
        String minutesRes = minutes > 0 ? minutes + " "+context.getString(R.string.mins) : "";
        String secondsRes = seconds > 0 ? seconds + " "+context.getString(R.string.secs)  : "";

        if (hours >= 24) {
            int days = hours / 24;
            String daysRes;
            if (days == 1) {
                daysRes = days + context.getString(R.string.day)+context.getString(R.string.ago);
            } else {
                daysRes = days + context.getString(R.string.days) +context.getString(R.string.ago);
            }
            return daysRes;
        }
        if (hours<24 && hours>=1){
            if (hours == 1) {
                hoursRes = hours + " "+context.getString(R.string.hour)+context.getString(R.string.ago);
            } else {
                hoursRes = hoursRes +context.getString(R.string.ago);

            }
            return hoursRes;
        }

        if (hours<1 && minutes>=1){
            if (minutes==1){
                minutesRes=context.getString(R.string.min)+" "+context.getString(R.string.ago);
            }else {
                minutesRes=minutesRes+context.getString(R.string.ago);
            }
            return minutesRes;
        }

        if (minutes<1&& sec>0){
            if(sec==1){
                secondsRes=context.getString(R.string.sec)+" "+context.getString(R.string.ago);
            }else {
                secondsRes=secondsRes+context.getString(R.string.ago);
            }
            return secondsRes;
        }

        return "0"+context.getString(R.string.sec)+context.getString(R.string.ago);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that reports both available and connected. With no active
        // network, the null check stops before the other calls run.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            isConnected = true;
        }
        return isConnected;

    }

    public static String getUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static String getAndroidPlatform() {
        String version = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + version + ")";
    }

    public static String getAndroidVersion() {
        String androidVersion = "";
        try {
            androidVersion = Build.VERSION.RELEASE;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidVersion;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the maker's name, only the model is returned, so the
        // maker is not repeated. Otherwise the model is appended as is, without capitalizing.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Returns the last path segment of the url
    public static String getMethodNameFromUrl(String tempUrl) {
        // With no slash, lastIndexOf gives -1, so the whole string comes back trimmed; a trailing
        // slash gives an empty string.
        return tempUrl.substring(tempUrl.lastIndexOf('/') + 1).trim();
    }

    public static Long convertStringDateToMillis(String dateTime) {
        // Expects a dot and fractional seconds, and parses in the device's default time zone. Any
        // parse failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
        try {
            return sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static Long convertStringDateToMillisForSearch(String dateTime) {
        // Same as the method above but with no fraction. DateFormat.parse need not consume the
        // whole string, so trailing fractional text is not an error here.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            return sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static void updateServerTimeVar(String millis) {
        try {
            Long serverTime = Long.valueOf(millis);
            Long systemTime = System.currentTimeMillis();
            Long timeDiff = (serverTime - systemTime) / 1000;

            // A difference within 300 seconds either way trusts the device clock; anything wider
            // stores the server value. Long division truncates, so a server 300900 ms ahead gives
            // 300 and still counts as in range. Non-numeric millis throws inside the try and
            // leaves both fields unchanged.
            if (timeDiff <= 300 && timeDiff >= -300) {
                MyApplication.USE_SYSTEM_DATE_TIME = Boolean.TRUE;
            } else {
                MyApplication.USE_SYSTEM_DATE_TIME = Boolean.FALSE;
                MyApplication.SERVER_DATE_TIME = millis;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
