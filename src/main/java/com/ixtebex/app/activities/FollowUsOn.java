/*
 * Shows a list of follow-us pages fetched from the server. onCreate wires the views, starts a
 * banner ad request and runs GetFollowUs once. Its background step calls PostFollowUsApi, which
 * posts a request for page 1 with 20 items per page. onPostExecute then parses the returned JSON
 * on the main thread into MoreAppModel objects for FollowUsAdapter. The progress bar stays visible
 * until that parse either succeeds or fails.
 */
package com.ixtebex.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.FollowUsAdapter;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.MoreAppModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUsOn extends AppCompatActivity {
    ProgressBar progressBar;
    TextView result_text;
    /**
     * Only GetFollowUs.onPostExecute fills this list, and nothing clears it; each onCreate runs
     * the task once.
     */
    ArrayList<MoreAppModel> arrayList = new ArrayList<>();
    ImageView back;
    private OkHttpClient client;
    ListView listView;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_us_on);
        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setAdViewLoadListener();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        result_text = (TextView) findViewById(R.id.result_text);
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listView);

        // The list stays hidden and the spinner visible until onPostExecute handles the response.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A stalled response can take up to 180 seconds of read time before it ends as an
        // exception inside PostFollowUsApi.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        GetFollowUs getFollowUs = new GetFollowUs();
        // The endpoint is SERVER_URL followed by the method name; PostFollowUsApi later passes
        // this same URL to Utility.getMethodNameFromUrl for the analytics event.
        getFollowUs.execute(Constants.SERVER_URL + "FollowUsList");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the banner only once an ad has loaded, and hides it again when a load fails.
     */
    void setAdViewLoadListener() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Must run on a worker thread, because execute() blocks until the response arrives;
     * doInBackground is its only caller. Returns the response body, or null if the call or reading
     * the body throws.
     */
    private String PostFollowUsApi(String url) {
        String result = null;

        FormBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(1))
                .add("pageSize", "20")
                .build();


        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();

            result = response.body().string();

            // The analytics event is logged before the status check, so failed HTTP statuses are
            // recorded too, with their code and message.
            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE, response.code());
            params.putString(Constants.API_STATUS_MESSAGE, response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);

            // The catch just below handles this IOException, so a non-2xx response still returns
            // the body already read into result; the status then appears only in the printed stack
            // trace.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    class GetFollowUs extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only shows a warning; the task keeps running and the request is still attempted.
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            return FollowUsOn.this.PostFollowUsApi(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Any failure here, whether a null or non-JSON result or a missing key, falls to
                // the catch, which shows the error text instead of the list.
                JSONObject object = new JSONObject(s);
                JSONArray jsonArray = object.getJSONArray("content");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject pageObject = jsonArray.getJSONObject(i);
                    MoreAppModel moreAppModel = new MoreAppModel();
                    // The fields are stored in the app-listing model: FollowersText goes into
                    // downloads, SecondText into rating, LogoUrl into iconlink and PageUrl into
                    // storelink.
                    moreAppModel.setName(pageObject.getString("Name"));
                    moreAppModel.setDownloads(pageObject.getString("FollowersText"));
                    moreAppModel.setIconlink(pageObject.getString("LogoUrl"));
                    moreAppModel.setRating(pageObject.getString("SecondText"));
                    moreAppModel.setStorelink(pageObject.getString("PageUrl"));
                    arrayList.add(moreAppModel);
                }
                progressBar.setVisibility(View.GONE);
                // For example, a content array of 3 pages makes the list visible with 3 rows,
                // while an empty array shows the no-data text instead.
                if (jsonArray.length() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new FollowUsAdapter(getBaseContext(), arrayList));
                } else {
                    result_text.setVisibility(View.VISIBLE);
                    result_text.setText(getString(R.string.no_data));
                }
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                result_text.setVisibility(View.VISIBLE);
                result_text.setText(getString(R.string.error));
                e.printStackTrace();
            }
            // Logs the raw response for every outcome, including the text "null" when the request
            // returned nothing.
            Log.e("onPostExecute", String.valueOf(s));
        }
    }
}
