/*
 * Shows job posts from the launching intent as a swipeable detail pager and fetches more pages
 * from the server as the user nears the end of the loaded list. onCreate reads the intent extras
 * first, then setViewWithRids builds the adapter over the shared newJobModels list, works out the
 * paging counters and installs the page listener, and loadAd sets up the interstitial.
 * launcherActivityCode picks one of three AsyncTasks, each running requestNextPage off the main
 * thread and appending parsed posts to the same list. isRunning keeps one fetch in flight at a
 * time. Interstitial timing uses static counters in MyApplication and HomeActivity. DBHelper
 * tracks which posts are saved.
 */
package com.ixtebex.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.ViewPagerAdapterForDetail;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.fragments.DetailPagerFragment;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.CustomViewPager;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Shows the one-based current position over totalRows, such as "5/45".
     */
    TextView counter;
    ImageView back;
    private OkHttpClient client;

    private int count = 0;
    public static ImageView a_minus, a_plus;

    ImageView img_share;
    /**
     * Index of the post to open first, read from the intent before the pager is built.
     */
    int position;
    CustomViewPager viewPager;
    ViewPagerAdapterForDetail viewPagerAdapter;
    /**
     * Static one-based index of the selected page, set at setup and on every page selection.
     */
    public static int page_no;
    /**
     * Replaced in onCreate by the intent's list; the adapter and the fetch tasks share this same
     * list, so appended posts reach the pager after notifyDataSetChanged.
     */
    ArrayList<NewJobModel> newJobModels = new ArrayList<>();
    /**
     * Taken from the first post's total-row count, or the list size for launcher code 103.
     */
    int totalRows = 0;
    /**
     * Number of pages already loaded; it is raised only after a response is parsed, so a failed
     * fetch asks for the same page again.
     */
    private int currentPage = 0;
    private int totalPage = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so a page change
     * during a fetch does not start a second one.
     */
    Boolean isRunning = false;
    public TextView save_text;
    private DBHelper dbHelper;

    /**
     * requestNextPage tells these three endpoints apart by their URL to choose the form fields.
     */
    String searchUrl = Constants.SERVER_URL + "getSearchResult";
    String labelUrl = Constants.SERVER_URL + "getlabelpost";
    String relatedJobsUrl = Constants.SERVER_URL + "getRelatedPost";
    String keyword = "";
    String postId = "";
    /**
     * Decides which endpoint pages the list: 104 uses related posts, 101 labels and 102 search;
     * for any other code totalPage stays 0 and nothing is fetched.
     */
    int launcherActivityCode = 0;
    String labelId = "";
    String labels = "";
    /**
     * Both default to "0" and are overwritten from the intent only for launcher code 101.
     */
    String archive = "0";
    String sortByExpiryDate = "0";
    String filterLabels = "";

    /**
     * Makes the onAdLoaded callback show the interstitial at most once per activity instance;
     * loadAd also sets it when it shows an already loaded ad.
     */
    Boolean interstitialLoadedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);

        // Reset so a new instance can show the interstitial again.
        interstitialLoadedOnce = false;

        // Native ads go into HomeActivity's shared list, so they are requested only when that list
        // is empty.
        if (HomeActivity.mNativeAds.size() == 0) {
            loadNativeAds();
        }

        dbHelper = DBHelper.getInstance(this);
        // The page table is emptied every time this screen is created.
        dbHelper.deletePageTableAllRows();

        // Calls on this client run synchronously on AsyncTask threads, so these timeouts bound how
        // long isRunning can stay set.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        launcherActivityCode = getIntent().getIntExtra("launcher_activity", 0);
        // For any launcher code except 103 this list must be non-empty, because setViewWithRids
        // reads the total row count from its first element.
        newJobModels = getIntent().getParcelableArrayListExtra("list");
        position = getIntent().getIntExtra("position", 0);
        keyword = getIntent().getStringExtra("keyword");

        if (launcherActivityCode == 104) {
            postId = getIntent().getStringExtra("postId");
        } else if (launcherActivityCode == 101) {
            labelId = getIntent().getStringExtra("label_id");
            archive = getIntent().getStringExtra("archive");
            sortByExpiryDate = getIntent().getStringExtra("sortByExpiry");
            filterLabels = getIntent().getStringExtra("filterLabels");
        } else if (launcherActivityCode == 102) {
            // The extra must be present, because a switch on a null String throws
            // NullPointerException.
            labels = getIntent().getStringExtra("labels");
            // Map the selected search category to its label id
            switch (labels) {
                case "0":
                    labels = "";
                    break;
                case "1":
                    labels = "98";
                    break;
                case "2":
                    labels = "1646";
                    break;
                case "3":
                    labels = "1722";
                    break;
                case "4":
                    labels = "1645";
                    break;
                default:
                    labels = "";
                    break;
            }
        }
        // Has to run before the saved-state check below, because getCurrentFragment needs the
        // pager and adapter it creates.
        setViewWithRids();
        loadAd();


        // The starting page does not fire onPageSelected, so its save label is set here.
        DetailPagerFragment detailPagerFragment = ((DetailPagerFragment) getCurrentFragment());
        if (detailPagerFragment != null) {
            if (dbHelper.ifSavedJobExist(detailPagerFragment.postid)) {
                save_text.setText(getString(R.string.saved));
            } else {
                save_text.setText(getString(R.string.save_job));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Results land in the shared HomeActivity.mNativeAds list. A failed load is only logged and no
     * new request is made here.
     */
    private void loadNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.advanced_ad_test_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A native ad loaded successfully; keep it for later use.
                        HomeActivity.mNativeAds.add(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                    }
                })
                .build();

        // Load up to five native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    /**
     * Binds the views and click handlers, builds the adapter over newJobModels, computes
     * totalRows, totalPage and currentPage, and fetches the next page at once if the user opens on
     * the last loaded item. It then registers the listener that counts swipes for interstitials
     * and triggers further fetches.
     */
    void setViewWithRids() {

        save_text = (TextView) findViewById(R.id.save_text);
        save_text.setOnClickListener(this);

        counter = (TextView) findViewById(R.id.counter);
        back = (ImageView) findViewById(R.id.back);
        a_minus = (ImageView) findViewById(R.id.a_minus);
        a_plus = (ImageView) findViewById(R.id.a_plus);
        a_minus.setOnClickListener(this);
        a_plus.setOnClickListener(this);
        back.setOnClickListener(this);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_share.setOnClickListener(this);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapterForDetail(getSupportFragmentManager(), newJobModels);
        viewPager.setAdapter(viewPagerAdapter);
        // The current item is set before the listener is added, so the opening page is not counted
        // here; loadAd counts it instead.
        viewPager.setCurrentItem(position);

        // With code 103 totalPage stays 0, so the currentPage < totalPage checks below never pass.
        if (launcherActivityCode == 103) {
            totalRows = newJobModels.size();
        } else {
            // The count arrives as a string; Integer.valueOf throws NumberFormatException if it is
            // not numeric.
            totalRows = Integer.valueOf(newJobModels.get(0).getPostTotalRows());
            // Both values round up to whole pages. For example, with totalRows 45 and PAGE_SIZE
            // 20, totalPage is 3. With 20 items loaded, currentPage is 1 and is sent as the page
            // to fetch next (search pages count from 1, so search sends currentPage + 1).
            totalPage = totalRows / Integer.valueOf(Constants.PAGE_SIZE);
            if (totalRows % Integer.valueOf(Constants.PAGE_SIZE) != 0)
                totalPage++;
            currentPage = newJobModels.size() / Integer.valueOf(Constants.PAGE_SIZE);
            if (newJobModels.size() % Integer.valueOf(Constants.PAGE_SIZE) != 0)
                currentPage++;
        }

        // For example, position 4 with totalRows 45 shows "5/45".
        int position_count = position + 1;
        page_no = position + 1;
        counter.setText(String.valueOf(position_count) + "/" + totalRows);

        // Covers opening on the last loaded post, which the listener below never reports. For
        // example, with 20 posts loaded and position 19, the fetch starts right away.
        if (launcherActivityCode == 104 && currentPage < totalPage && position == newJobModels.size() - 1 && !isRunning) {
            new GetRelatedJobs().execute(relatedJobsUrl);
        }

        if (launcherActivityCode == 102 && currentPage < totalPage && position == newJobModels.size() - 1 && !isRunning) {
            new GetSearchedKeywordPosts().execute(searchUrl);
        }

        if (launcherActivityCode == 101 && currentPage < totalPage && position == newJobModels.size() - 1 && !isRunning) {
            new GetLabelPosts().execute(labelUrl);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe counts as another detail view, on the same shared counter that loadAd
                // raises for the first page.
                MyApplication.DETAIL_ACTIVITY_OPEN_COUNT++;
                // An ad is due when fewer than the maximum have been shown and the count minus the
                // start is a multiple of the offset. For example, with a start of 2 and an offset
                // of 3, counts 2, 5 and 8 qualify; Java's % gives a negative result below the
                // start, so earlier counts never qualify.
                if (MyApplication.INTERSTITIAL_AD_REPEAT_COUNT < MyApplication.INTERSTITIAL_AD_COUNT_MAX && (MyApplication.DETAIL_ACTIVITY_OPEN_COUNT - MyApplication.INTERSTITIAL_AD_COUNT_START) % MyApplication.INTERSTITIAL_COUNT_OFFSET == 0) {
                    // Show the ad if it's ready
                    if (HomeActivity.showAd) {
                        if (HomeActivity.detailInterstitialAd.isLoaded()) {
                            HomeActivity.detailInterstitialAd.show();
                            // Clearing showAd keeps later qualifying pages from showing another ad
                            // until the flag is set true again.
                            HomeActivity.showAd = false;
                            MyApplication.INTERSTITIAL_AD_REPEAT_COUNT++;
                            HomeActivity.timerToShowAd();
                        }
                    }
                }

                // Read on each selection, because fetches keep growing the list.
                int size = newJobModels.size();
                int position_count = position + 1;
                page_no = position_count;
                counter.setText(String.valueOf(position_count) + "/" + totalRows);

                // Load the next page when nearing the end of the loaded list
                if (launcherActivityCode == 104 && currentPage < totalPage && position_count >= size - 2 && !isRunning) {
                    new GetRelatedJobs().execute(relatedJobsUrl);
                }

                if (launcherActivityCode == 102 && currentPage < totalPage && position_count >= size - 2 && !isRunning) {
                    new GetSearchedKeywordPosts().execute(searchUrl);
                }

                if (launcherActivityCode == 101 && currentPage < totalPage && position_count >= size - 2 && !isRunning) {
                    new GetLabelPosts().execute(labelUrl);
                }

                // Updates the save label for the newly selected post.
                DetailPagerFragment detailPagerFragment = ((DetailPagerFragment) getCurrentFragment());
                if (detailPagerFragment != null) {
                    if (dbHelper.ifSavedJobExist(detailPagerFragment.postid)) {
                        save_text.setText(getString(R.string.saved));
                    } else {
                        save_text.setText(getString(R.string.save_job));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Counts the opening page as a view, then installs a listener that shows the ad on its first
     * load. If an ad is already loaded, it may show it at once.
     */
    void loadAd() {
        MyApplication.DETAIL_ACTIVITY_OPEN_COUNT++;

        HomeActivity.detailInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded", String.valueOf(HomeActivity.detailInterstitialAd.isLoaded()));
                // onAdLoaded also fires for the reload after each close, so the flag limits it to
                // showing once.
                if (!interstitialLoadedOnce) {
                    interstitialLoadedOnce = true;
                    // This path also needs the shared count to be exactly 1, so an ad that
                    // finishes loading late is shown only when this is the first counted detail
                    // view.
                    if (MyApplication.INTERSTITIAL_AD_REPEAT_COUNT < MyApplication.INTERSTITIAL_AD_COUNT_MAX && MyApplication.DETAIL_ACTIVITY_OPEN_COUNT == 1 && (MyApplication.DETAIL_ACTIVITY_OPEN_COUNT - MyApplication.INTERSTITIAL_AD_COUNT_START) % MyApplication.INTERSTITIAL_COUNT_OFFSET == 0) {
                        // Show the ad if it's ready
                        if (HomeActivity.showAd) {
                            if (HomeActivity.detailInterstitialAd.isLoaded()) {
                                HomeActivity.detailInterstitialAd.show();
                                HomeActivity.showAd = false;
                                MyApplication.INTERSTITIAL_AD_REPEAT_COUNT++;
                                HomeActivity.timerToShowAd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a fresh ad after each close, so a later qualifying swipe has one ready.
                HomeActivity.detailInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Handles an ad that is already loaded; setting interstitialLoadedOnce stops the listener
        // from showing it a second time.
        if (MyApplication.INTERSTITIAL_AD_REPEAT_COUNT < MyApplication.INTERSTITIAL_AD_COUNT_MAX && !interstitialLoadedOnce && (MyApplication.DETAIL_ACTIVITY_OPEN_COUNT - MyApplication.INTERSTITIAL_AD_COUNT_START) % MyApplication.INTERSTITIAL_COUNT_OFFSET == 0) {
            // Show the ad if it's ready
            if (HomeActivity.showAd) {
                if (HomeActivity.detailInterstitialAd.isLoaded()) {
                    HomeActivity.detailInterstitialAd.show();
                    HomeActivity.showAd = false;
                    interstitialLoadedOnce = true;
                    MyApplication.INTERSTITIAL_AD_REPEAT_COUNT++;
                    HomeActivity.timerToShowAd();
                }
            }
        }
    }

    /**
     * Routes clicks by view id; each action works on the fragment of the current page and does
     * nothing if there is none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_minus:
                DetailPagerFragment detailPagerFragment = ((DetailPagerFragment) getCurrentFragment());
                if (detailPagerFragment != null) {
                    detailPagerFragment.decreaseFont();
                }
                break;
            case R.id.a_plus:
                DetailPagerFragment detailPagerFragment1 = ((DetailPagerFragment) getCurrentFragment());
                if (detailPagerFragment1 != null) {
                    detailPagerFragment1.increaseFont();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.img_share:
                DetailPagerFragment detailPagerFragment2 = ((DetailPagerFragment) getCurrentFragment());
                if (detailPagerFragment2 != null) {
                    detailPagerFragment2.shareJob();
                }
                break;
            case R.id.save_text:
                DetailPagerFragment detailPagerFragment3 = ((DetailPagerFragment) getCurrentFragment());
                if (detailPagerFragment3 != null) {
                    // Acts as a toggle: a saved post is removed, otherwise the fragment's model is
                    // saved. The label is switched before the database call.
                    if (dbHelper.ifSavedJobExist(detailPagerFragment3.postid)) {
                        save_text.setText(getString(R.string.save_job));
                        dbHelper.removeSavedJobs(detailPagerFragment3.postid);
                        Toast toast = Toast.makeText(this, getString(R.string.job_removed_successfully), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        save_text.setText(getString(R.string.saved));
                        dbHelper.saveJob(detailPagerFragment3.paramDataModel);
                        Toast toast = Toast.makeText(this, getString(R.string.job_added_successfully), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
        }
    }

    /**
     * Depends on the adapter's instantiateItem returning the fragment for the current index; the
     * cast fails if it returns anything else.
     */
    public Fragment getCurrentFragment() {
        return ((Fragment) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
    }

    /**
     * Runs on a background thread from the three tasks. It posts a form built for the matching
     * endpoint and returns the body text, or null on any failure. Label and related requests send
     * currentPage as the page, and search sends currentPage + 1.
     */
    private String requestNextPage(String url) {

        RequestBody body;

        // The two URLs do not contain each other, so each request matches at most one branch, and
        // the related endpoint falls to the else.
        if (url.contains(labelUrl)) {
            body = new FormBody.Builder()
                    .add("uuid", Utility.getUuid(getBaseContext()))
                    .add("platform", Utility.getAndroidPlatform())
                    .add("appversion", Utility.getAppVersion(getBaseContext()))
                    .add("platformVersion", Utility.getAndroidVersion())
                    .add("model", Utility.getDeviceName())
                    .add("labelid", labelId)
                    .add("archive", archive)
                    .add("sortByExpiryDate", sortByExpiryDate)
                    .add("FilterLabels", filterLabels)
                    .add("page", String.valueOf(currentPage))
                    .add("pagesize", Constants.PAGE_SIZE)
                    .add("langId", Constants.LANG_ID)
                    .build();
        } else if (url.contains(searchUrl)) {
            body = new FormBody.Builder()
                    .add("uuid", Utility.getUuid(getBaseContext()))
                    .add("platform", Utility.getAndroidPlatform())
                    .add("appversion", Utility.getAppVersion(getBaseContext()))
                    .add("platformVersion", Utility.getAndroidVersion())
                    .add("model", Utility.getDeviceName())
                    .add("keyword", keyword)
                    .add("Labels", labels)
                    .add("archive", SearchResults.archive)
                    .add("sortByExpiryDate", SearchResults.sortByExpiryDate)
                    .add("page", String.valueOf(currentPage + 1))
                    .add("pagesize", Constants.PAGE_SIZE)
                    .add("langId", Constants.LANG_ID)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("postid", postId)
                    .add("uuid", Utility.getUuid(getBaseContext()))
                    .add("page", String.valueOf(currentPage))
                    .add("pageSize", Constants.PAGE_SIZE)
                    .build();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        String result = null;
        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status check; a non-2xx response, like a call or body
            // read that throws, gives null, so that page is asked again.
            result = response.body().string();

            // Every completed call, including a non-2xx one, is logged as an analytics event
            // before the status check.
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Fetches related posts for postId. Unlike the other two tasks, it shows no offline toast.
     */
    private class GetRelatedJobs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestNextPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A null result makes the JSONObject constructor throw; the outer catch skips the
                // append and the currentPage increment, and isRunning is still cleared.
                JSONObject jsonObject = new JSONObject(result);

                JSONArray jsonArray;
                try {
                    // A missing "data" array becomes empty, so the adapter is still notified and
                    // currentPage still advances with nothing added.
                    jsonArray = jsonObject.getJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject post = jsonArray.getJSONObject(i);

                    NewJobModel newJobModel = new NewJobModel();
                    newJobModel.setPostIconUrl(post.getString("orgLogo"));
                    newJobModel.setPostId(post.getString("postid"));
                    newJobModel.setPostTitle(post.getString("jobTitle"));

                    if (post.has("qualification"))
                        newJobModel.setPostQualification(post.getString("qualification"));
                    if (post.has("location"))
                        newJobModel.setPostLocation(post.getString("location"));

                    int seconds = Integer.parseInt(post.getString("seconds"));
                    String date = Utility.secToTimeNew(seconds, getBaseContext());
                    // Posts older than two days show the formatted date instead of relative time
                    if(seconds > 172800)
                        newJobModel.setPostPublishDate(post.getString("formattedDate"));
                    else
                        newJobModel.setPostPublishDate(date);
                    newJobModel.setPostTotalRows(post.getString("totalRows"));
                    newJobModel.setPostExpireDate(post.getString("expiredDate"));

                    newJobModels.add(newJobModel);
                }

                // The adapter holds this same list, so notifying it is enough to show the new
                // pages.
                viewPager.getAdapter().notifyDataSetChanged();
                currentPage++;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared on every outcome, so the next page change near the end can fetch again.
            isRunning = false;
        }
    }

    private class GetSearchedKeywordPosts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The request still runs offline; it then returns null and nothing is appended.
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            isRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestNextPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On null, currentPage stays the same, so the next selection near the end requests the
            // same page again.
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray jsonArray;
                    try {
                        jsonArray = response.getJSONArray("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsonArray = new JSONArray();
                    }

                    // jsonArray is never null here, since a failed lookup gives an empty array.
                    if (jsonArray != null) {
                        int arrayLength = jsonArray.length();
                        if (arrayLength > 0) {

                            for (int i = 0; i < arrayLength; i++) {
                                NewJobModel newJobModel = new NewJobModel();
                                JSONObject post = jsonArray.getJSONObject(i);

                                String seconds = post.getString("seconds");
                                String totalRows = post.getString("totalRows");

                                // Parsing and reformatting normalizes the value, so "007" is
                                // stored as "7".
                                newJobModel.setPostPublishSeconds(String.valueOf(Integer.parseInt(seconds)));
                                newJobModel.setPostTitle(post.getString("jobTitle"));
                                newJobModel.setPostExpireDate(post.getString("expiredDate"));
                                newJobModel.setPostTotalRows(totalRows);
                                newJobModel.setPostPublishDate(post.getString("formattedDate"));
                                newJobModel.setPostId(post.getString("postid"));
                                newJobModel.setPostDescription(post.getString("jobContent"));
                                if (post.has("isExpired")) {
                                    newJobModel.setPostIsExpired(post.getString("isExpired"));
                                }
                                newJobModel.setPostRowId(post.getString("row"));
                                newJobModel.setPostIconUrl(post.getString("orgLogo"));
                                // Search results take the compare date from postUpdatedDate, while
                                // label results use postPublishDate.
                                newJobModel.setCompareDate(post.getString("postUpdatedDate"));

                                newJobModels.add(newJobModel);
                            }
                        }

                        // This runs even when the array is empty, so an empty page still counts as
                        // loaded.
                        viewPager.getAdapter().notifyDataSetChanged();
                        currentPage++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            isRunning = false;
        }
    }

    private class GetLabelPosts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            isRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestNextPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    // ServerTime is required; if it is missing, the JSONException skips the whole
                    // page and currentPage does not advance.
                    Utility.updateServerTimeVar(response.getString("ServerTime"));

                    JSONArray jsonArray;
                    try {
                        jsonArray = response.getJSONArray("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsonArray = new JSONArray();
                    }

                    if (jsonArray != null) {
                        int arrayLength = jsonArray.length();
                        if (arrayLength > 0) {

                            for (int i = 0; i < arrayLength; i++) {
                                NewJobModel newJobModel = new NewJobModel();
                                JSONObject post = jsonArray.getJSONObject(i);

                                String totalRows = post.getString("totalRows");

                                newJobModel.setPostPublishSeconds(post.getString("seconds"));
                                newJobModel.setPostVacancy(post.getString("vacancies"));
                                newJobModel.setPostQualification(post.getString("qualification"));
                                // postCategory is optional, while the other fields read here must
                                // exist or the whole page is dropped.
                                if(post.has("postCategory"))
                                 newJobModel.setPostCategory(post.getString("postCategory"));
                                newJobModel.setPostPosition(post.getString("position"));
                                newJobModel.setPostTitle(post.getString("jobTitle"));
                                newJobModel.setPostExpireDate(post.getString("expiredDate"));
                                newJobModel.setPostTotalRows(totalRows);
                                newJobModel.setPostPublishDate(post.getString("formattedDate"));
                                newJobModel.setPostId(post.getString("postid"));
                                newJobModel.setPostDescription(post.getString("jobContent"));
                                newJobModel.setPostRowId(post.getString("row"));
                                newJobModel.setCompareDate(post.getString("postPublishDate"));

                                if (post.has("isExpired")) {
                                    newJobModel.setPostIsExpired(post.getString("isExpired"));
                                }

                                newJobModel.setPostIconUrl(post.getString("orgLogo"));

                                newJobModels.add(newJobModel);
                            }
                        }

                        viewPager.getAdapter().notifyDataSetChanged();
                        // Raised after each parsed response, empty or not, to match the page the
                        // next request will ask for.
                        currentPage++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            isRunning = false;
        }
    }
}
