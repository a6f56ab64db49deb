/*
 * Shows a paged list of other apps fetched from the server, above a banner ad that is shown when
 * it loads and removed from the layout when it fails. onCreate builds the views and one OkHttp
 * client, then starts the first GetMoreApps task. onScroll starts later tasks when a fling nears
 * the end of the list. Each task posts the current PAGE_NO through PostMoreAppsApi on a background
 * thread, then on the UI thread parses the JSON, appends rows to the shared arrayList and advances
 * PAGE_NO. isRunning is set when a task starts and cleared when it ends, which keeps onScroll from
 * starting another request while one is in flight.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.MoreAppsAdapter;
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

public class MoreApps extends AppCompatActivity implements AbsListView.OnScrollListener{
    ListView listView;
    MoreAppsAdapter moreAppsAdapter;
    /**
     * Holds every app row loaded so far across all pages. The adapter is built around this same
     * list, so later pages only append to it and notify.
     */
    ArrayList<MoreAppModel> arrayList = new ArrayList<>();
    TextView result_text;
    ProgressBar progressBar;
    ImageView back;
    /**
     * Loading row shown under the list while a page is fetched. It is removed once a page arrives,
     * and onScroll adds it back before the next request.
     */
    View footerView;
    /**
     * Next page to request, starting at 1. It advances only after a response leaves rows in the
     * list.
     */
    private int PAGE_NO = 1;
    /**
     * Stays 1 until page 1 reports totalCount, so before then onScroll can only ask for page 1.
     */
    private int TOTAL_PAGES = 1;
    /**
     * Last state reported by onScrollStateChanged; onScroll reads it so that only a fling loads
     * more.
     */
    int currentScrollState = 0;
    Boolean isRunning = false;


    private AdView mAdView;

    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The listener is attached after loadAd is called. It shows the banner on success and
        // removes it from the layout on failure.
        setAdViewLoadListener();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footerview, null, false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        result_text = (TextView) findViewById(R.id.result_text);
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listView);
        // The footer is added before any adapter is set, so the spinner row is there from the
        // start of the first load.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        progressBar.setVisibility(View.VISIBLE);

        // Built once and reused by every page request; a read may wait up to 180 seconds.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        // First page request. It runs with PAGE_NO at 1 and is started without checking isRunning.
        new GetMoreApps().execute(Constants.SERVER_URL + "getMoreappNew");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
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
     * Runs on the background thread from doInBackground. It posts page and pageSize as a form and
     * logs the status code, message and endpoint name to analytics through the static HomeActivity
     * instance. It then returns the body text. The body is read before the success check, so a
     * non-2xx reply still returns its body; only an exception before the read leaves null.
     */
    private String PostMoreAppsApi(String url) {

        FormBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(PAGE_NO))
                .add("pageSize", Constants.PAGE_SIZE)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        String strResult = null;
        try {
            Response response = client.newCall(request).execute();
            strResult = response.body().string();

            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE, response.code());
            params.putString(Constants.API_STATUS_MESSAGE, response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);

            // The exception thrown here is caught just below and only prints a trace, so the
            // caller gets the same body string either way.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        Log.e("onScroll", " "+firstVisibleItem+" "+visibleItemCount+ " "+totalItemCount+" ");

        if (totalItemCount == 0) {
            return;
        }

        if(totalItemCount == 0) {
            return;
        }
        // Fires when the last visible row is within two of the end. For example, first row 8 plus
        // 2 visible rows against 12 total gives 10 >= 10. isRunning blocks a second task while one
        // is loading.
        if(firstVisibleItem + visibleItemCount >= totalItemCount - 2 && !isRunning) {

            // Only a fling triggers the next page, not a slow drag or a list at rest. The further
            // checks require that page to exist and the network to be up.
            if (this.currentScrollState == SCROLL_STATE_FLING) {
                // PAGE_NO is already the next page to fetch. With TOTAL_PAGES 3 this allows pages
                // 2 and 3 and stops once PAGE_NO reaches 4.
                if (TOTAL_PAGES >= PAGE_NO) {
                    if (Utility.isNetworkAvailable(getBaseContext())) {
                        new GetMoreApps().execute(Constants.SERVER_URL + "getMoreappNew");
                        // The footer was removed after the previous page arrived, so it is put
                        // back to show loading.
                        if(listView.getFooterViewsCount() == 0){
                            listView.addFooterView(footerView);
                        }
                    }
                }
            }
        }
    }

        /**
         * Runs one page fetch: it flags isRunning on the UI thread, makes the HTTP call off it,
         * then parses the reply and updates the list back on the UI thread.
         */
        class GetMoreApps extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            // A missing connection only shows a toast. The request still runs, and its failure is
            // handled in onPostExecute.
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return PostMoreAppsApi(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null result from a failed call makes this throw, which lands in the catch and
                // shows the error text on page 1.
                JSONObject jsonObject = new JSONObject(s);
                String responseText = jsonObject.getString("responsetext");
                if (responseText.equalsIgnoreCase("ok")) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject appObject = jsonArray.getJSONObject(i);
                        MoreAppModel moreAppModel = new MoreAppModel();
                        // totalCount is read from the top-level object, not from the app entry,
                        // and is used only for the first row of page 1.
                        String totalCount = jsonObject.getString("totalCount");

                        // Ceiling division of total rows by page size. With totalCount 45 and size
                        // 20, 45 % 20 is 5, so TOTAL_PAGES is 45 / 20 + 1 = 3; a totalCount of 40
                        // gives exactly 2. An empty first page never enters the loop, which leaves
                        // TOTAL_PAGES at 1.
                        if(i == 0 && PAGE_NO == 1) {
                            int totalRows = Integer.parseInt(totalCount);
                            int totalRowsInPage = Integer.parseInt(Constants.PAGE_SIZE);
                            if(totalRows % totalRowsInPage == 0)
                                TOTAL_PAGES = totalRows / totalRowsInPage;
                            else
                                TOTAL_PAGES = (totalRows / totalRowsInPage ) + 1;
                        }
                        moreAppModel.setName(appObject.getString("name"));
                        moreAppModel.setDownloads(appObject.getString("downloads"));
                        moreAppModel.setIconlink(appObject.getString("iconlink"));
                        moreAppModel.setRating(appObject.getString("rating"));
                        moreAppModel.setStorelink(appObject.getString("storelink"));
                        arrayList.add(moreAppModel);
                    }

                    // arrayList holds all pages so far, so this test is on the running total
                    // rather than on this page's rows.
                    if (arrayList.size() > 0) {
                        // Page 1 creates the adapter and reveals the list. Later pages reuse that
                        // adapter over the same list object and only notify it.
                        if (PAGE_NO == 1) {
                            moreAppsAdapter = new MoreAppsAdapter(getBaseContext(), arrayList);
                            listView.setAdapter(moreAppsAdapter);
                            listView.setVisibility(View.VISIBLE);
                            listView.removeFooterView(footerView);
                        }
                        else {
                            moreAppsAdapter.notifyDataSetChanged();
                            listView.removeFooterView(footerView);
                        }
                        // Advances only when rows exist, so a failed or empty first page leaves
                        // PAGE_NO at 1 and a later fling asks for page 1 again.
                        PAGE_NO++;
                    }
                }
                else if (responseText.equalsIgnoreCase("no data")) {
                    // The no-data and error texts are set only on page 1, so later pages keep the
                    // rows already shown.
                    if (PAGE_NO == 1) {

                        result_text.setText(getString(R.string.no_data));
                    }
                } else {
                    if (PAGE_NO == 1) {

                        result_text.setText(getString(R.string.error));
                    }
                }
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                if (PAGE_NO == 1) {
                    result_text.setVisibility(View.VISIBLE);
                    result_text.setText(getString(R.string.error));
                }
                e.printStackTrace();
            }

            // Runs after both the try and the catch, so isRunning is cleared and the next fling
            // can load again.
            progressBar.setVisibility(View.GONE);
            isRunning = false;
        }
    }
}
