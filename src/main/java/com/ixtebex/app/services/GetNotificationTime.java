/*
 * Fetches custom notification times from a server on a background thread and turns them into daily
 * alarms through NotificationFactory.scheduleNotification. The first execute argument must be the
 * endpoint URL. doInBackground passes it to post, which sends the device uuid as a form field, and
 * the body string or null then reaches onPostExecute on the main thread. An "ok" reply schedules
 * and stores the data array under CUSTOM_NOTIFICATION_TIMING_JSON. Every other outcome falls back
 * to saveCurrentTiming, which stores and schedules a single time one minute before now.
 */
package com.ixtebex.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationTime extends AsyncTask<String, String, String> {
    private OkHttpClient client;
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor ;
    private FirebaseAnalytics mFirebaseAnalytics;

    public GetNotificationTime(Context context) {
        this.context= context;
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(context);
        // The client is built per task with 90 s connect and write timeouts and a 180 s read
        // timeout.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // post returns null if the request throws before the body is read.
        String response = post(params[0]);
        // Android's Log rejects a null message, so the body is logged only when post returned one.
        if (response != null) {
            Log.e("doInBackground result", response);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A body that is null, blank or the literal text "null" skips parsing and goes straight to
        // the fallback.
        if (result != null && !result.equalsIgnoreCase("null") && !result.trim().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The match is case-sensitive against a String value, so "OK" or a non-string
                // responsetext takes the fallback. A missing or non-array "data" throws
                // JSONException and also ends in the fallback.
                if (jsonObject.has("responsetext") && jsonObject.get("responsetext").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    NotificationFactory.scheduleNotification(context,jsonArray);
                    editor.putString("CUSTOM_NOTIFICATION_TIMING_JSON",jsonArray.toString());
                    editor.commit();
                }else{
                    saveCurrentTiming();
                }
            } catch (JSONException e) {
                saveCurrentTiming();
                e.printStackTrace();
            }
        }else{
                saveCurrentTiming();
        }
        Log.e("onPostExecute ","onPostExecute");
    }

    /**
     * save the previous minute of the current time as timing for custom notifications.
     */
    void saveCurrentTiming(){
        // Example: at 14:30 the result is "14:29", and at 00:00 it wraps to "23:59". Minutes are
        // not zero-padded, so 09:05 gives "9:4", which scheduleNotification still parses with
        // Integer.valueOf. Because the time is just behind the clock, setRepeatingAlarm first
        // fires it about a day later.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int mins = Calendar.getInstance().get(Calendar.MINUTE);
        if(mins == 0){
            mins = 59;
            if(hour == 0)
                hour = 23;
            else
                hour = hour -1;
        }
        else{
            mins = mins-1;
        }
        String time = hour+":"+mins;
        JSONArray timing = new JSONArray();
        timing.put(time);

        editor.putString("CUSTOM_NOTIFICATION_TIMING_JSON",timing.toString());
        editor.commit();
        NotificationFactory.scheduleNotification(context,timing);
        Log.e("saveCurrentTiming ","saveCurrentTiming");
    }

    /**
     * Runs the call synchronously, so it must stay off the main thread, as doInBackground ensures.
     */
    private String post(String url) {
        String responseBody = null;
        FormBody formBody = new FormBody.Builder()
                .add("uuid", Utility.getUuid(context))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            responseBody = response.body().string();
            // An analytics event with status code, message and method name is logged for every
            // response received, including non-2xx ones.
            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE,response.code());
            params.putString(Constants.API_STATUS_MESSAGE,response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);
            // responseBody is already set here, so a non-2xx body is still returned and the thrown
            // exception only prints a stack trace.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }
}
