/*
 * Job-scheduler counterpart of NotificationIntentService. onStartJob launches the GetCount
 * AsyncTask: its doInBackground POSTs the device uuid to getNewPostCount, and its onPostExecute
 * records the outcome in shared preferences, may show a custom notification, then ends the job.
 * The params field carries the JobParameters from onStartJob to that final jobFinished call, so it
 * must be set before the task starts.
 */
package com.ixtebex.app.services.alarm;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OreoJobService extends JobService {

    private JobParameters params;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        //Start new thread here

        params = jobParameters;
        // AsyncTask.execute must be called from the main thread, which is where the system calls
        // onStartJob.
        GetCount getCountTask = new GetCount();
        getCountTask.execute(Constants.SERVER_URL+"getNewPostCount");

        // Returning true tells the system the work continues on another thread, so the job stays
        // active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job if it is stopped before
        // GetCount finishes.
        return false;
    }

    class GetCount extends AsyncTask<String,Integer,String>{

        /**
         * Runs on the main thread after doInBackground, so the synchronous commit here blocks it
         * briefly. The flag rules match NotificationIntentService: it is set before parsing on a
         * result, and cleared with a timestamp on a null or unparsable result.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            if(result!=null){
                try{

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
            // Passing false means the job is not rescheduled, whether the fetch succeeded or
            // failed.
            jobFinished(params, false);

        }

        @Override
        protected String doInBackground(String... strings) {

            // A new client is built on each run, with 90-second connect and write timeouts and a
            // 180-second read timeout, so a slow server can keep the job running for several
            // minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();

            String result = null;
            // Only the first argument is used; onStartJob passes the getNewPostCount URL.
            String url = strings[0];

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

                // A non-2xx body was set back to null above, as network and read errors leave it;
                // the throw only logs it.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
