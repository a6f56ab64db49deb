/*
 * Shows one of three static pages (privacy policy, about us or terms of use), chosen by the title
 * extra in the launch intent. A banner ad is shown when it loads and removed from the layout when
 * it fails. getIntentData picks the endpoint and the display title. initializeUiViews then either
 * starts GetHtmlForWebview or shows a no-internet image that retries when tapped. The task posts
 * device details to the endpoint through POST, takes the content field of the JSON reply and loads
 * it as HTML into the WebView.
 */
package com.ixtebex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.R;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PrivacyAboutTermsActivity extends AppCompatActivity {

    WebView web_view;
    ImageView img_back;
    TextView tv_title;

    ImageView no_internet;

    FirebaseAnalytics mFirebaseAnalytics;

    ProgressBar progressBar;

    /**
     * Display title and endpoint URL, both chosen in getIntentData.
     */
    String title, url;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_about_terms);

        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setAdViewLoadListener();

        // getIntentData must run first. It sets url and title, and creates the analytics instance
        // that POST later logs to.
        getIntentData();
        initializeUiViews();

    }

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
     * Expects a "title" extra and matches it ignoring case; any other title falls through to terms
     * of use. The matched title is replaced with the localized string before it is shown and
     * logged as the screen name.
     */
    void getIntentData()
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intentData = getIntent();
        Bundle bundle = intentData.getExtras();
        title = bundle.getString("title");
        if(title.equalsIgnoreCase("Privacy Policy")){
            url = Constants.SERVER_URL + "privacypolicy";
            title = getString(R.string.privacy_policy);
        }
        else if(title.equalsIgnoreCase("About Us")){
            url = Constants.SERVER_URL + "aboutus";
            title = getString(R.string.about_us);
        }
        else{
            url = Constants.SERVER_URL + "termsofuse";
            title = getString(R.string.terms_of_use);
        }
        mFirebaseAnalytics.setCurrentScreen(this, title, "Opened");
    }

    
    void initializeUiViews()
    {
        no_internet = (ImageView) findViewById(R.id.no_internet);
        web_view = (WebView) findViewById(R.id.web_view);
        img_back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        tv_title.setText(title);

        // The no-internet image doubles as a retry button. It checks the network again and starts
        // a new fetch if a connection is now up.
        no_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isNetworkAvailable(getBaseContext())){
                    Toast.makeText(getBaseContext(),
                            getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    no_internet.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    no_internet.setVisibility(View.GONE);
                    new GetHtmlForWebview().execute(url);
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the inherited back handling directly to close this screen.
                PrivacyAboutTermsActivity.super.onBackPressed();
            }
        });

        // Same check as the retry tap, run once when the screen opens.
        if(!Utility.isNetworkAvailable(this)){
            Toast.makeText(getApplication(),getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            no_internet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
            new GetHtmlForWebview().execute(url);
        }
    }



    /**
     * Runs on the task's background thread with that task's client. It sends device and app
     * details as form fields, logs the status code, message and endpoint name to analytics, and
     * returns the body text. A non-2xx reply still returns its body because the thrown IOException
     * is caught here; a failure before the read returns null.
     */
    private String POST(String url, OkHttpClient client) {


        FormBody formBody = new FormBody.Builder()
                .add("updateViewdate", "0")
                .add("uuid", Utility.getUuid(this))
                .add("langId", Constants.LANG_ID)
                .add("platform", Utility.getAndroidPlatform())
                .add("appversion", Utility.getAppVersion(this))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();


        String result = null;

        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();

            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE, response.code());
            params.putString(Constants.API_STATUS_MESSAGE, response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Each execution builds its own OkHttp client in onPreExecute, so every retry tap gets a fresh
     * client.
     */
    private class GetHtmlForWebview extends AsyncTask<String, Void, Void>
    {
        /**
         * Starts empty and stays empty if the request or parsing fails, in which case the WebView
         * loads a blank page.
         */
        String content = "";

        OkHttpClient client;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        protected Void doInBackground(String... params) {

            String body = POST(params[0], client);

            try {
                // A null body, or a reply without "content", throws here. The catch resets content
                // to empty instead of ending the task.
                JSONObject jsonObject = new JSONObject(body);
                content = jsonObject.getString("content");
            } catch (Exception e) {
                content = "";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs on the UI thread, with the charset given in the MIME type. The progress bar is
            // hidden whether or not any content arrived.
            web_view.loadData(content, "text/html; charset=UTF-8", null);
            progressBar.setVisibility(View.GONE);
            web_view.setVisibility(View.VISIBLE);
        }
    }
}
