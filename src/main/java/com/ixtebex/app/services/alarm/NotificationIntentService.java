package com.ixtebex.app.services.alarm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.services.NotificationFactory;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NotificationIntentService extends IntentService {

    public static String TAG = "NotificationIntentService";

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking network call and synchronous commit
     * stay off the main thread. A JSON result sets COUNT_NOTIFICATION_GEN. A null or unparsable
     * result clears it and saves the time so MyFireBaseMessagingService can retry within 20 hours.
     */
    @Override
    protected void onHandleIntent(Intent intent) {



        String url = Constants.SERVER_URL+"getNewPostCount";
        String result = getNewJobCount(url);

        SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if(result!=null){
            try{

                // The flag is set before parsing; a body that is not valid JSON clears it again
                // below and saves the time, as no result does.
                editor.putBoolean("COUNT_NOTIFICATION_GEN",true);
                JSONObject resultObject = new JSONObject(result);
                NotificationFactory.openNotification(getApplicationContext(),null, NotificationFactory.NotificationType.Custom, resultObject);
            } catch (Exception e) {
                e.printStackTrace();
                editor.putBoolean("COUNT_NOTIFICATION_GEN",false);
                editor.putString("NOTI_SERVICE_INVOKE_TIME", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            }
        }
        else{
            editor.putBoolean("COUNT_NOTIFICATION_GEN",false);
            editor.putString("NOTI_SERVICE_INVOKE_TIME", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }

        editor.commit();

        Log.i(TAG, "onHandleIntent result: "+result);
    }

    private String getNewJobCount(String url){

        String result = null;

        FormBody formBody = new FormBody.Builder()
                .add("uuid", Utility.getUuid(getApplicationContext()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
            if (!response.isSuccessful()) result = null;

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE,response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE,response.message());
            bundle.putString(Constants.API_NAME,Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            // A non-2xx body was set back to null above, so the caller records a failure; the
            // throw only logs it.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
