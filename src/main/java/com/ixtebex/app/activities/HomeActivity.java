/*
 * Runs the app's main screen: a five-page tabbed pager of list fragments, a navigation drawer with
 * saved-item badges, a sort and filter panel, and a splash that offers an update when a newer
 * version is known. onCreate must build views and shared state in initialization before
 * hideSplash, setListeners and the badge checks use them. At start it posts device details to the
 * server through SetLoginTimeAsyncTask, whose reply saves the latest version and ad settings to
 * preferences and MyApplication statics, and may start a categories download. Tab buttons, swipes
 * and the search hint stay in step through the select methods and the selected index, while the
 * filter panel reads from and writes to the fragment of the visible page. Native and interstitial
 * ads are requested at start, and closing the exit interstitial finishes the activity.
 */
package com.ixtebex.app.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.fragments.AllUpdatesFragment;
import com.ixtebex.app.fragments.ExamsFragment;
import com.ixtebex.app.fragments.GovtJobsFragment;
import com.ixtebex.app.fragments.NewsFragment;
import com.ixtebex.app.fragments.ResultsFragment;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.SavedJobsModel;
import com.ixtebex.app.services.GetNotificationTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Every click and touch registered in initialization and setListeners comes back to this
 * activity's onClick or onTouch, which switch on the view id, so a new clickable view needs both a
 * listener registration and a case in onClick.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set true in initialization on every creation and again by the task that timerToShowAd posts.
     */
    public static boolean showAd;
    /**
     * Static and assigned in initialization before updateTokenAndTime runs, which matters because
     * POST1 logs every server hit through it from a background thread.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static interstitial created and loaded in initialization on each creation, replacing any
     * earlier instance; unlike mInterstitialAd it gets no listener here.
     */
    public static InterstitialAd detailInterstitialAd;
    /**
     * Static and shared across the app. loadNativeAds adds to this list and onDestroy clears it,
     * so the next HomeActivity starts empty and announces its first ad again.
     */
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    TextView version, skip_splash;
    MyPagerAdapter myPagerAdapter;
    ViewPager view_pager;
    RelativeLayout splash_layout, content_layout;
    ImageView toggle_button, nav_logo, filter_icon, img_all_updates, img_results, img_govt_jobs, img_news, img_exams;
    TextView about_us, privacy_policy, terms_of_use, text_all_updates, text_results, text_govt_jobs, text_news, text_exams,
            filter_text, search_text;
    private TextView jobs_total_count, searches_total_count;
    LinearLayout update_layout, news, exams, results, govt_jobs, all_updates, search_jobs;
    CheckBox walk_ins_check_but, fresher_check_but;
    RadioButton active_job_filter, expired_job_filter, expiry_sort, latest_sort;
    Button apply_but;
    LinearLayout filter_layout;
    TextView alpha_layer;
    /**
     * Status filter passed to the visible fragment: "1" asks for expired items, "0" for active
     * ones.
     */
    String archive = "0";
    /**
     * Sort choice passed to the visible fragment: "1" sorts by expiry date, "0" by latest; the
     * sort radios in onClick keep it in step.
     */
    String sortByExpiryDate = "0";
    /**
     * Comma-joined label ids from the two check boxes, or the empty string when neither is
     * checked; the apply_but case lists each combination.
     */
    String filterLabels = "";
    /**
     * Each fragment is created once per activity, and MyPagerAdapter returns these same instances.
     * After a recreation the pager shows the restored pages instead, so filterChangeBroadCast and
     * resetFilters look up the visible page by the tag the pager gave it.
     */
    GovtJobsFragment govtJobsFragment = new GovtJobsFragment();
    ExamsFragment examsFragment = new ExamsFragment();
    AllUpdatesFragment allUpdatesFragment = new AllUpdatesFragment();
    ResultsFragment resultsFragment = new ResultsFragment();
    NewsFragment newsFragment = new NewsFragment();
    /**
     * Index of the highlighted tab, 0 to 4 in pager order, set by the select methods and passed as
     * the "selected" extra to the search screen.
     */
    int selected = 0;
    /**
     * Opened in initialization on Constants.PREF_NAME; scheduleAlarm and hideSplash read it, so it
     * must be set before either runs.
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor shared by every method and inner task here; each caller commits right after its
     * puts.
     */
    SharedPreferences.Editor editor;
    /**
     * Newest version name from the server reply; when it is still null at hideSplash time, the
     * stored "latestAppVersion" preference fills it.
     */
    private String latestAppVersion;
    /**
     * Built in initialization with 90-second connect and write timeouts and a 180-second read
     * timeout; POST1 is its only user here.
     */
    private OkHttpClient client;
    private DBHelper dbHelper;
    private DrawerLayout drawer;
    /**
     * Exit interstitial loaded by LoadAdOfAppClose; onBackPressed shows it, and its close callback
     * finishes the activity.
     */
    private InterstitialAd mInterstitialAd;

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources are allowed through AppCompat from the first screen
        // on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Registered in initialization for the local "FireBaseTokenRefreshed" action; each broadcast
     * repeats the login-time post, which updateTokenAndTime sends only when a token is stored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTokenAndTime();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initialization; leaving it out would keep the destroyed
        // activity referenced by LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mNativeAds.clear();
    }

    /**
     * Requests up to five native ads in one AdLoader call. Each loaded ad is appended to the
     * shared mNativeAds list, and the local NATIVE_ADS_LOADED_BROADCAST is sent only when the list
     * goes from empty to one entry, so the broadcast fires once per list lifetime and later
     * arrivals are added without notice. A failed load is only logged; nothing here asks for
     * another.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.advanced_ad_id));

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);

                        // Size 1 means this is the first ad since the list was last cleared; if
                        // the list already held ads from another instance, no broadcast is sent
                        // for this load.
                        if (mNativeAds.size() == 1) {
                            broadCastAdsLoaded(1);
                        }
                    }

                });

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting"
                                + " to load another.");
                    }
                }).build();

        // The second argument asks for five ads in this one request; onUnifiedNativeAdLoaded is
        // called once for each ad that arrives.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    /**
     * Key 1 sends the native-ads action and any other key sends the interstitial action. Both go
     * through LocalBroadcastManager, so only receivers registered in this process hear them.
     */
    private void broadCastAdsLoaded(int key) {
        // key= 1 native_adsList_loaded
        if (key == 1) {
            Intent intent = new Intent("NATIVE_ADS_LOADED_BROADCAST");
            LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("INTERSTITIAL_ADS_LOADED_BROADCAST");
            LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
        }
    }

    /**
     * The call order matters: initialization assigns drawer, dbHelper, sharedPreferences and every
     * view, which hideSplash, setListeners and the two badge checks all dereference, so moving any
     * of them above it throws a NullPointerException. MobileAds is initialized before the first ad
     * request in loadNativeAds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_home);
        MobileAds.initialize(this,
                getResources().getString(R.string.YOUR_ADMOB_APP_ID));
        loadNativeAds();
        initialization();
        LoadAdOfAppClose();
        hideSplash();
        setListeners();
        checkSearchCounts();
        checkJobCounts();
    }

    /**
     * Posts a task that sets showAd to true after MyApplication.INTERSTITIAL_MAX_TIME minutes,
     * multiplied by 1000 and 60 to get milliseconds: a value of 3 gives 180000 ms. The Handler
     * binds to the calling thread's Looper, so the caller must be on a thread that has one, such
     * as the main thread. Each call posts its own independent task.
     */
    static void timerToShowAd() {
        Log.e("timerToShowAd", String.valueOf(showAd));
        Runnable showAdTask = new Runnable() {
            public void run() {
                showAd = true;
                Log.e("timerToShowAd", String.valueOf(showAd));
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(showAdTask, MyApplication.INTERSTITIAL_MAX_TIME * 1000 * 60);
    }

    /**
     * Creates a fresh exit interstitial and starts loading it. Its onAdClosed calls finish, which
     * ties it to onBackPressed: back shows the ad, and dismissing the ad closes the activity
     * instead of the usual back behaviour.
     */
    void LoadAdOfAppClose() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("onadloaded", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed();
                finish();
            }
        });
    }

    void hideSplash() {
        // Keeps the drawer from being pulled open while the splash decision is pending; each
        // branch below that hides the splash unlocks it again.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // After 2000 ms the installed and latest versions are compared. If SetLoginTimeAsyncTask's
        // reply arrived within those two seconds, latestAppVersion holds the server value;
        // otherwise the stored one below is used. Any parse failure, or a missing installed
        // version, hides the splash and unlocks the drawer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVersionName() != null) {
                    try {
                        int has, latest;

                            // Falls back to the version saved by an earlier reply, or "1.0" when
                            // none was saved; "1.0" scores 110, so the splash appears only if the
                            // installed version scores lower.
                            if (latestAppVersion == null) {
                                latestAppVersion = sharedPreferences.getString("latestAppVersion", "1.0");
                            }
                            // The dot is escaped because split takes a regular expression; an
                            // unescaped dot would match every character and leave no parts.
                            String[] latest_parts = latestAppVersion.split("\\.");
                            String installed_version = getVersionName();
                            String[] installed_parts = installed_version.split("\\.");

                            // Each version becomes major times 100 plus minor times 10 plus patch:
                            // "1.2.3" gives 100 + 20 + 3 = 123, and "2" gives 200. A part that is
                            // not a whole number makes Integer.valueOf throw, which lands in the
                            // catch below.
                            switch (installed_parts.length) {
                                case 1:
                                    has = Integer.valueOf(installed_parts[0]) * 100;
                                    break;
                                case 2:
                                    has = (Integer.valueOf(installed_parts[0]) * 100) +
                                            (Integer.valueOf(installed_parts[1]) * 10);
                                    break;
                                case 3:
                                    has = (Integer.valueOf(installed_parts[0]) * 100) +
                                            (Integer.valueOf(installed_parts[1]) * 10) +
                                            (Integer.valueOf(installed_parts[2]) * 1);
                                    break;
                                default:
                                    has = 0;
                            }

                            switch (latest_parts.length) {
                                case 1:
                                    latest = Integer.valueOf(latest_parts[0]) * 100;
                                    break;
                                case 2:
                                    latest = (Integer.valueOf(latest_parts[0]) * 100) +
                                            (Integer.valueOf(latest_parts[1]) * 10);
                                    break;
                                case 3:
                                    latest = (Integer.valueOf(latest_parts[0]) * 100) +
                                            (Integer.valueOf(latest_parts[1]) * 10) +
                                            (Integer.valueOf(latest_parts[2]) * 1);
                                    break;
                                default:
                                    // A latest string with four or more parts scores 0, which
                                    // cannot exceed an installed score built from non-negative
                                    // parts.
                                    latest = 0;
                            }

                            // Only a strictly higher latest score shows the splash. Installed
                            // "1.2" gives 120 and latest "1.3" gives 130, so the splash appears;
                            // equal scores, such as "1.2" against "1.2.0" (both 120), go straight
                            // to the content.
                            if (latest > has) {
                                showSplash();

                            } else {
                                splash_layout.setVisibility(View.GONE);
                                content_layout.setVisibility(View.VISIBLE);
                                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        //can't compare versions
                        //just process the app
                        splash_layout.setVisibility(View.GONE);
                        content_layout.setVisibility(View.VISIBLE);
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    }

                } else {
                    //can't get local version
                    //just process the app
                    splash_layout.setVisibility(View.GONE);
                    content_layout.setVisibility(View.VISIBLE);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                }

                // While the update splash is showing the drawer stays locked; the skip case in
                // onClick is what unlocks it then.
                if (splash_layout.getVisibility() == View.GONE) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }, 2000);
    }

    /**
     * Asks the server for notification timing only when no timing JSON is stored or the stored
     * value is the empty array "[]"; GetNotificationTime receives the full getUserNotificationTime
     * URL.
     */
    void scheduleAlarm() {
        String stored_json = sharedPreferences.getString("CUSTOM_NOTIFICATION_TIMING_JSON", "[]");
        if (stored_json == null || stored_json.equalsIgnoreCase("[]")) {
            new GetNotificationTime(this).execute(Constants.SERVER_URL + "getUserNotificationTime");
        }
    }

    /**
     * Runs first in onCreate and sets up what later steps need: ads, preferences, analytics, the
     * token receiver, every view and its listeners, the HTTP client, the database helper and the
     * drawer. It ends by posting the login time, so the server reply can arrive while hideSplash
     * waits.
     */
    private void initialization() {
        detailInterstitialAd = new InterstitialAd(this);
        detailInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        detailInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each creation starts with showAd true; timerToShowAd is the other place that sets it.
        showAd = true;

        // A non-empty parcelable "list" extra opens the detail screen at position 0 right away
        // with launcher_activity 103, while this screen is still built underneath it.
        ArrayList arrayList = getIntent().getParcelableArrayListExtra("list");

        if ((arrayList != null) && (arrayList.size() > 0)) {
            Intent intent = new Intent(HomeActivity.this, NewDetailActivity.class);
            intent.putParcelableArrayListExtra("list", arrayList);
            intent.putExtra("launcher_activity", 103);
            intent.putExtra("position", 0);
            startActivity(intent);
        }


        latestAppVersion = null;


        // These MyApplication flags are set to true on every creation of this screen, including a
        // recreation after a configuration change.
        MyApplication.AllUpdateFirstLoad = true;
        MyApplication.ExamFirstLoad = true;
        MyApplication.NewsFirstLoad = true;
        MyApplication.ResultFirstLoad = true;
        MyApplication.JobFirstLoad = true;

        // Must come before scheduleAlarm, which reads from sharedPreferences on the next steps.
        sharedPreferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        scheduleAlarm();

        //get firebase instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setCurrentScreen(this, "HomeScreen", "Opened");

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("FireBaseTokenRefreshed"));

        splash_layout = (RelativeLayout) findViewById(R.id.splash_layout);
        version = (TextView) findViewById(R.id.version);
        skip_splash = (TextView) findViewById(R.id.skip);
        skip_splash.setOnClickListener(this);
        update_layout = (LinearLayout) findViewById(R.id.update_layout);
        update_layout.setOnClickListener(this);

        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        text_all_updates = (TextView) findViewById(R.id.text_all_updates);
        text_exams = (TextView) findViewById(R.id.text_exams);
        text_news = (TextView) findViewById(R.id.text_news);
        text_results = (TextView) findViewById(R.id.text_results);
        text_govt_jobs = (TextView) findViewById(R.id.text_govt_jobs);
        img_all_updates = (ImageView) findViewById(R.id.img_all_updates);
        img_exams = (ImageView) findViewById(R.id.img_exams);
        img_news = (ImageView) findViewById(R.id.img_news);
        img_results = (ImageView) findViewById(R.id.img_results);
        img_govt_jobs = (ImageView) findViewById(R.id.img_govt_jobs);
        search_text = (TextView) findViewById(R.id.search_text);
        content_layout = (RelativeLayout) findViewById(R.id.content_layout);
        toggle_button = (ImageView) findViewById(R.id.toggle_button);
        view_pager = (ViewPager) findViewById(R.id.viewPager);
        nav_logo = (ImageView) findViewById(R.id.nav_logo);

        view_pager.setAdapter(myPagerAdapter);

        filter_text = (TextView) findViewById(R.id.filter_text);
        walk_ins_check_but = (CheckBox) findViewById(R.id.walk_ins_check_but);
        fresher_check_but = (CheckBox) findViewById(R.id.fresher_check_but);
        apply_but = (Button) findViewById(R.id.apply_but);
        govt_jobs = (LinearLayout) findViewById(R.id.govt_jobs);
        exams = (LinearLayout) findViewById(R.id.exams);
        all_updates = (LinearLayout) findViewById(R.id.all_updates);
        results = (LinearLayout) findViewById(R.id.results);
        news = (LinearLayout) findViewById(R.id.news);
        alpha_layer = (TextView) findViewById(R.id.alpha_layer);
        filter_icon = (ImageView) findViewById(R.id.filter_icon);
        filter_layout = (LinearLayout) findViewById(R.id.filter_layout);
        // The filter panel starts hidden; the filter_icon case in onClick opens it.
        filter_layout.setVisibility(View.GONE);
        active_job_filter = (RadioButton) findViewById(R.id.active_job_filter);
        expired_job_filter = (RadioButton) findViewById(R.id.expired_job_filter);
        expiry_sort = (RadioButton) findViewById(R.id.expiry_sort);
        latest_sort = (RadioButton) findViewById(R.id.latest_sort);
        // The default radios, latest sort and active items, match the initial "0" values of
        // sortByExpiryDate and archive.
        latest_sort.setChecked(true);
        active_job_filter.setChecked(true);

        filter_icon.setOnClickListener(this);
        active_job_filter.setOnClickListener(this);
        expired_job_filter.setOnClickListener(this);
        expiry_sort.setOnClickListener(this);
        latest_sort.setOnClickListener(this);
        alpha_layer.setOnClickListener(this);
        // alpha_layer gets both listeners: onTouch hides the panel on any touch and returns false,
        // so the click still reaches onClick.
        alpha_layer.setOnTouchListener(this);
        filter_layout.setOnClickListener(this);

        search_jobs = (LinearLayout) findViewById(R.id.search_jobs);

        privacy_policy = (TextView) findViewById(R.id.privacy_policy);
        about_us = (TextView) findViewById(R.id.about_us);
        terms_of_use = (TextView) findViewById(R.id.terms_of_use);

        terms_of_use.setOnClickListener(this);
        about_us.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);

        client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        // Assigned before the badge checks at the end of onCreate, which query it.
        dbHelper = DBHelper.getInstance(getBaseContext());

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        LinearLayout home = (LinearLayout) findViewById(R.id.home);
        LinearLayout search = (LinearLayout) findViewById(R.id.search);
        LinearLayout myActivities = (LinearLayout) findViewById(R.id.my_activities);
        LinearLayout followUs = (LinearLayout) findViewById(R.id.follow_us);
        LinearLayout moreApps = (LinearLayout) findViewById(R.id.more_apps);
        LinearLayout settings = (LinearLayout) findViewById(R.id.settings);
        LinearLayout rateUs = (LinearLayout) findViewById(R.id.rate_us);
        LinearLayout shareIt = (LinearLayout) findViewById(R.id.share_it);
        LinearLayout download = (LinearLayout) findViewById(R.id.download);
        LinearLayout categories_job = (LinearLayout) findViewById(R.id.categorised_jobs);
        jobs_total_count = (TextView) findViewById(R.id.jabs_count);
        searches_total_count = (TextView) findViewById(R.id.searches_count);
        filter_icon = (ImageView) findViewById(R.id.filter_icon);

        // Highlights the first tab and sets selected to 0; it runs after filter_icon, the check
        // boxes and filter_text are found, since it changes their visibility.
        selectAllUpdate();

        home.setOnClickListener(this);
        search.setOnClickListener(this);
        myActivities.setOnClickListener(this);
        followUs.setOnClickListener(this);
        moreApps.setOnClickListener(this);
        settings.setOnClickListener(this);
        rateUs.setOnClickListener(this);
        shareIt.setOnClickListener(this);
        categories_job.setOnClickListener(this);
        filter_icon.setOnClickListener(this);
        download.setOnClickListener(this);
        apply_but.setOnClickListener(this);
        filter_layout.setOnClickListener(this);
        latest_sort.setOnTouchListener(this);
        expiry_sort.setOnTouchListener(this);
        active_job_filter.setOnTouchListener(this);
        expiry_sort.setOnTouchListener(this);
        nav_logo.setOnClickListener(this);
        toggle_button.setOnClickListener(this);

        // Sends the device details only if an FCM token is already stored; otherwise nothing is
        // sent until a FireBaseTokenRefreshed broadcast arrives.
        updateTokenAndTime();
    }

    /**
     * Adds the listeners that depend on views and the drawer from initialization: tab buttons, the
     * pager's page-change callback, the drawer toggle and close listener, and the navigation view,
     * whose width is set to 70% of the screen.
     */
    public void setListeners() {


        govt_jobs.setOnClickListener(this);
        exams.setOnClickListener(this);
        all_updates.setOnClickListener(this);
        results.setOnClickListener(this);
        news.setOnClickListener(this);

        search_jobs.setOnClickListener(this);

        // Swiping keeps the tab bar in step: positions 0 to 4 call the same select methods as the
        // tab buttons, in the same order as MyPagerAdapter.getItem. A tab click calls its select
        // method and then setCurrentItem, which fires this callback when the page changes, so the
        // select method can run twice with the same result.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case 0:
                        selectAllUpdate();
                        break;

                    case 1:
                        selectJobs();
                        break;

                    case 2:
                        selectExams();
                        break;

                    case 3:
                        selectNews();
                        break;

                    case 4:
                        selectResults();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.drawable.toggle, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // Badge visibility is recomputed from the database each time the drawer closes.
            @Override
            public void onDrawerClosed(View drawerView) {
                checkSearchCounts();
                checkJobCounts();

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // syncState runs after the listeners are added so the toggle reflects the drawer's current
        // open or closed state.
        toggle.syncState();

        // The drawer is 70% of the screen width: on a 1080-pixel-wide screen reducedWidth is 324
        // and the drawer gets 756 pixels, with the float truncated when cast to int.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float reducedWidth = screenWidth * 0.3F;
        final float navMenuWidth = screenWidth - reducedWidth;

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // close drawer when item is tapped
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = (int) navMenuWidth;
        navigationView.setLayoutParams(params);

    }

    /**
     * Shows the saved-jobs badge when the database holds at least one saved job and hides it
     * otherwise. The count is taken by walking the list, and a null list counts as zero; only
     * visibility changes, since the badge text is not set here.
     */
    public void checkJobCounts() {

        List<SavedJobsModel> savedJobs = dbHelper.getSavedJobs();

        int totalJobs = 0;

        if (savedJobs != null) {
            for (SavedJobsModel m : savedJobs) {
                totalJobs = totalJobs + 1;
            }
        }

        if (totalJobs > 0) {
            jobs_total_count.setVisibility(View.VISIBLE);
        } else {
            jobs_total_count.setVisibility(View.GONE);
        }


    }

    /**
     * Back closes the start drawer first, then the end drawer. Only with neither open does it
     * exit: if MyApplication.INTERSTITIAL_SHOW is 1 and the exit ad has loaded, the ad is shown
     * and the activity finishes when it is closed; otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {


        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (dl.isDrawerOpen(GravityCompat.START)) {
            dl.closeDrawer(GravityCompat.START);
        } else if (dl.isDrawerOpen(GravityCompat.END)) {
            dl.closeDrawer(GravityCompat.END);
        } else {
            if (MyApplication.INTERSTITIAL_SHOW == 1) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reached from the nav_logo case of onClick.
     */
    public void toggle(View view) {
        drawer.closeDrawer(GravityCompat.START);
    }


    /**
     * Reached from the toggle_button case, which onClick exempts from its closing step so the
     * drawer opened here stays open. Opening also hides the filter panel and refreshes both
     * badges.
     */
    public void menuIcon(View view) {
        drawer.openDrawer(GravityCompat.START);
        hideSortAndFilter();
        checkSearchCounts();
        checkJobCounts();
    }

    /**
     * Shows the saved-searches badge when getSavedKeyword returns a non-empty list; a null or
     * empty list hides it.
     */
    public void checkSearchCounts() {
        List<String> savedKeywords = dbHelper.getSavedKeyword();
        searches_total_count.setVisibility(savedKeywords != null && savedKeywords.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches on the clicked view's id. After the switch two shared steps run: the filter panel
     * is hidden unless the click came from the filter icon, a sort or status radio, or the panel
     * itself, and the start drawer is closed for every click except toggle_button. A new Intent
     * and Bundle are made per click, and only some cases use them.
     */
    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String appPackageName = getPackageName(); // package name of the app

        switch (view.getId()) {


            // Builds filterLabels from the two check boxes: both checked give "1688,1674",
            // walk-ins alone "1688", freshers alone "1674", neither the empty string. resetFilters
            // reads these exact strings back, so a new combination must be added in both places.
            case R.id.apply_but:

                if (walk_ins_check_but.isChecked() && fresher_check_but.isChecked()) {

                    filterLabels = "1688,1674";

                } else if (walk_ins_check_but.isChecked()) {
                    filterLabels = "1688";
                } else if (fresher_check_but.isChecked()) {
                    filterLabels = "1674";
                } else {
                    filterLabels = "";
                }
                // The radios as shown: resetFilters sets them for the visible page without a click.
                archive = expired_job_filter.isChecked() ? "1" : "0";
                sortByExpiryDate = expiry_sort.isChecked() ? "1" : "0";
                // Pushes the three values to the visible page only; the other pages keep their own
                // filters.
                filterChangeBroadCast();
                break;


            // home and all_updates do the same thing: highlight the first tab and move the pager
            // to page 0.
            case R.id.home:

                selectAllUpdate();
                view_pager.setCurrentItem(0);


                break;

            case R.id.all_updates:
                selectAllUpdate();
                view_pager.setCurrentItem(0);
                break;

            case R.id.govt_jobs:

                selectJobs();
                view_pager.setCurrentItem(1);
                break;

            case R.id.exams:
                selectExams();
                view_pager.setCurrentItem(2);
                break;

            case R.id.news:
                selectNews();
                view_pager.setCurrentItem(3);

                break;

            case R.id.results:
                selectResults();
                view_pager.setCurrentItem(4);

                break;

            // Both search entry points pass the current tab index as the "selected" extra.
            case R.id.search:
                intent.setClass(HomeActivity.this, SearchActivityForHome.class);
                intent.putExtra("selected", selected);
                startActivity(intent);

                break;

            case R.id.search_jobs:
                intent.setClass(HomeActivity.this, SearchActivityForHome.class);
                intent.putExtra("selected", selected);
                startActivity(intent);
                break;

            case R.id.my_activities:

                intent.setClass(HomeActivity.this, MyActivities.class);
                startActivity(intent);

                break;

            case R.id.follow_us:

                intent.setClass(HomeActivity.this, FollowUsOn.class);

                startActivity(intent);

                break;
            case R.id.more_apps:
                intent.setClass(HomeActivity.this, MoreApps.class);
                startActivity(intent);

                break;

            case R.id.settings:
                intent.setClass(HomeActivity.this, Settings.class);
                startActivity(intent);
                break;

            // Opens the store listing for this package with ACTION_VIEW; any exception, such as no
            // activity able to handle it, is printed and the click does nothing else.
            case R.id.rate_us:

                final Intent GooglePlayIntent = new Intent();
                try {
                    GooglePlayIntent.setAction(Intent.ACTION_VIEW);
                    GooglePlayIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(GooglePlayIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Same store listing as rate_us, reached from the update control on the splash.
            case R.id.update_layout:

                final Intent GooglePlayUpdateIntent = new Intent();
                try {
                    GooglePlayUpdateIntent.setAction(Intent.ACTION_VIEW);
                    GooglePlayUpdateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(GooglePlayUpdateIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Shares a plain-text store link through a chooser; the subject joins two string
            // resources with a space.
            case R.id.share_it:

                try {
                    Intent shareIt = new Intent();
                    shareIt.setAction(Intent.ACTION_SEND);
                    shareIt.setType("text/plain");
                    shareIt.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.app));
                    shareIt.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");
                    startActivity(Intent.createChooser(shareIt, getResources().getString(R.string.share_via)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.categorised_jobs:
                intent.setClass(HomeActivity.this, JobsByCategoryActivity.class);
                startActivity(intent);

                break;

            // Opens Constants.DOWNLOAD_APP_URL; only ActivityNotFoundException is caught here.
            case R.id.download:

                try {
                    Intent DownloadIntent = new Intent();
                    DownloadIntent.setAction(Intent.ACTION_VIEW);
                    DownloadIntent.setData(Uri.parse(Constants.DOWNLOAD_APP_URL));
                    startActivity(DownloadIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            // The three legal pages share one activity and differ only in the "title" extra passed
            // in the bundle.
            case R.id.privacy_policy:
                bundle.putString("title", "Privacy Policy");
                intent.putExtras(bundle);
                intent.setClass(HomeActivity.this, PrivacyAboutTermsActivity.class);
                startActivity(intent);
                break;

            case R.id.about_us:
                bundle.putString("title", "About Us");
                intent.putExtras(bundle);
                intent.setClass(HomeActivity.this, PrivacyAboutTermsActivity.class);
                startActivity(intent);
                break;

            case R.id.terms_of_use:

                bundle.putString("title", "Terms Of Use");
                intent.putExtras(bundle);
                intent.setClass(HomeActivity.this, PrivacyAboutTermsActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_logo:
                toggle(view);
                break;

            case R.id.toggle_button:
                menuIcon(view);
                break;

            // Skipping the update splash shows the content and unlocks the drawer that hideSplash
            // locked.
            case R.id.skip:

                splash_layout.setVisibility(View.GONE);
                content_layout.setVisibility(View.VISIBLE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                break;

            // Toggles the panel and its dimming layer together. resetFilters runs before opening,
            // so the controls show the visible page's current filter rather than the last choice
            // made on another page.
            case R.id.filter_icon:

                if (filter_layout.getVisibility() == View.GONE) {
                    resetFilters();
                    filter_layout.setVisibility(View.VISIBLE);
                    alpha_layer.setVisibility(View.VISIBLE);
                } else {
                    filter_layout.setVisibility(View.GONE);
                    alpha_layer.setVisibility(View.GONE);
                }

                break;

            // The radios are unchecked in pairs by hand, so each pair acts as one group: checking
            // expiry clears latest and sets sortByExpiryDate to "1", and latest does the reverse
            // with "0".
            case R.id.expiry_sort:
                if (expiry_sort.isChecked()) {
                    latest_sort.setChecked(false);
                    sortByExpiryDate = "1";
                }
                break;

            case R.id.latest_sort:
                if (latest_sort.isChecked()) {
                    expiry_sort.setChecked(false);
                    sortByExpiryDate = "0";
                }
                break;

            // Same pairing for item status: active sets archive to "0", expired sets it to "1".
            case R.id.active_job_filter:
                if (active_job_filter.isChecked()) {
                    expired_job_filter.setChecked(false);
                    archive = "0";
                }
                break;

            case R.id.expired_job_filter:
                if (expired_job_filter.isChecked()) {
                    active_job_filter.setChecked(false);
                    archive = "1";
                }
                break;


        }

        // Clicks inside the filter panel must leave it open, so these ids are exempt; apply_but is
        // not exempt, so applying a filter also closes the panel.
        if ((view.getId() != R.id.filter_icon) && (view.getId() != R.id.expiry_sort)
                && (view.getId() != R.id.latest_sort) && (view.getId() != R.id.active_job_filter)
                && (view.getId() != R.id.expired_job_filter) && (view.getId() != R.id.filter_layout)) {
            hideSortAndFilter();
        }

        // toggle_button opens the drawer through menuIcon; closing it here for that id would undo
        // the open.
        if (view.getId() != R.id.toggle_button) {
            DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
            dl.closeDrawer(GravityCompat.START);
        }

    }

    /**
     * Badges are recomputed on every resume, so database changes made while this screen was hidden
     * show when it returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkJobCounts();
        checkSearchCounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only alpha_layer is handled; touches on the radios that share this listener fall through.
     * Returning false leaves the event unconsumed so normal click handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.alpha_layer:
                hideSortAndFilter();
                break;
        }
        return false;
    }

    /**
     * Returns the installed versionName, or null if the package lookup fails; hideSplash treats
     * null as no update check and shows the content.
     */
    String getVersionName() {

        String curVersionName = null;

        try {
            curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return curVersionName;

    }

    /**
     * Shows the splash with the skip and update controls and hides the content, leaving the drawer
     * locked from hideSplash. The version label is filled only when latestAppVersion is set, which
     * it always is when hideSplash calls this.
     */
    void showSplash() {
        splash_layout.setVisibility(View.VISIBLE);
        content_layout.setVisibility(View.GONE);
        skip_splash.setVisibility(View.VISIBLE);
        update_layout.setVisibility(View.VISIBLE);
        if (latestAppVersion != null) {
            version.setText(getString(R.string.new_version) + " " + latestAppVersion);
        }
    }

    /**
     * Blocking form POST made from SetLoginTimeAsyncTask.doInBackground, so it must not run on the
     * main thread. It sends the stored FCM token as deviceid ("no reg key" when none is stored),
     * "0" for email, mobile and newsletters, and device details from Utility. Every reply is
     * logged to analytics with its code, message and API name, and its body is returned; the
     * result is null only when the call or the body read throws.
     */
    private String POST1(String url) {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        String email = "0";
        String mobile = "0";
        String newsLetters = "0";
        String deviceId = sharedPreferences.getString(getString(R.string.FCM_TOKEN), "no reg key");


        Log.v("testing ", "testing reg_id present " + !"no reg key".equals(deviceId));

        FormBody formBody = new FormBody.Builder()
                .add("deviceid", deviceId)
                .add("email", email)
                .add("mobile", mobile)
                .add("newsletters", newsLetters)
                .add("responsetext", " ")
                .add("langId", Constants.LANG_ID)
                .add("platform", Utility.getAndroidPlatform())
                .add("uuid", Utility.getUuid(getBaseContext()))
                .add("appversion", Utility.getAppVersion(getBaseContext()))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        String result = null;

        try {
            // execute blocks until the reply arrives or one of the client's timeouts expires, up
            // to 180 seconds for the read.
            Response response = client.newCall(request).execute();
            result = response.body().string();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            // result is already set at this point, so a non-success code only prints the exception
            // and the error reply's body is still returned.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts to setLoginTime in the background when an FCM token is stored; with no token nothing
     * is sent. Called at the end of initialization and on each token-refresh broadcast.
     */
    public void updateTokenAndTime() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(getString(R.string.FCM_TOKEN), null);
        if (token != null) new SetLoginTimeAsyncTask().execute(Constants.SERVER_URL + "setLoginTime");
    }

    /**
     * Hides the panel and its dimming layer together if either is showing; with both hidden it
     * changes nothing.
     */
    void hideSortAndFilter() {
        if ((filter_layout.getVisibility() == View.VISIBLE) || (alpha_layer.getVisibility() == View.VISIBLE)) {
            filter_layout.setVisibility(View.GONE);
            alpha_layer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the visible page by the tag FragmentPagerAdapter gives it and calls that fragment's
     * applyFilter with the current archive, sort and label values. If no fragment has that tag
     * yet, none of the instanceof checks match and nothing happens.
     */
    void filterChangeBroadCast() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + view_pager.getCurrentItem());

        if (page instanceof AllUpdatesFragment) {
            ((AllUpdatesFragment) page).applyFilter(archive, sortByExpiryDate, filterLabels);
        }
        if (page instanceof GovtJobsFragment) {
            ((GovtJobsFragment) page).applyFilter(archive, sortByExpiryDate, filterLabels);
        }
        if (page instanceof ExamsFragment) {
            ((ExamsFragment) page).applyFilter(archive, sortByExpiryDate, filterLabels);
        }
        if (page instanceof NewsFragment) {
            ((NewsFragment) page).applyFilter(archive, sortByExpiryDate, filterLabels);
        }
        if (page instanceof ResultsFragment) {
            ((ResultsFragment) page).applyFilter(archive, sortByExpiryDate, filterLabels);
        }

    }

    /**
     * Copies the visible page's stored filter into the panel controls: the sort and status radios
     * for every page, and the two check boxes only for the all-updates and jobs pages, where they
     * are shown. The fragment's sortByExpiryDate, archive and filterLabels are read directly, so
     * they must be non-null when the panel opens.
     */
    private void resetFilters() {

        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + view_pager.getCurrentItem());

        if (page instanceof AllUpdatesFragment) {
            AllUpdatesFragment fragment = (AllUpdatesFragment) page;
            // Only "0" means latest; any other value, not just "1", selects expiry sort.
            if (fragment.sortByExpiryDate.equals("0")) {
                latest_sort.setChecked(true);
            } else {
                expiry_sort.setChecked(true);
            }

            // Likewise only "0" checks active, and any other value checks expired.
            if (fragment.archive.equals("0")) {
                active_job_filter.setChecked(true);
            } else {
                expired_job_filter.setChecked(true);
            }

            // Order counts: "1674,1688" would match no branch. Any value outside these four
            // strings leaves both check boxes as they were.
            if (fragment.filterLabels.equalsIgnoreCase("1688,1674")) {

                walk_ins_check_but.setChecked(true);
                fresher_check_but.setChecked(true);

            } else if (fragment.filterLabels.equalsIgnoreCase("1688")) {
                walk_ins_check_but.setChecked(true);
                fresher_check_but.setChecked(false);
            } else if (fragment.filterLabels.equalsIgnoreCase("1674")) {
                fresher_check_but.setChecked(true);
                walk_ins_check_but.setChecked(false);
            } else if (fragment.filterLabels.equalsIgnoreCase("")) {
                fresher_check_but.setChecked(false);
                walk_ins_check_but.setChecked(false);
            }

        }
        if (page instanceof GovtJobsFragment) {
            GovtJobsFragment fragment = (GovtJobsFragment) page;

            if (fragment.sortByExpiryDate.equals("0")) {
                latest_sort.setChecked(true);
            } else {
                expiry_sort.setChecked(true);
            }

            if (fragment.archive.equals("0")) {
                active_job_filter.setChecked(true);
            } else {
                expired_job_filter.setChecked(true);
            }

            if (fragment.filterLabels.equalsIgnoreCase("1688,1674")) {

                walk_ins_check_but.setChecked(true);
                fresher_check_but.setChecked(true);

            } else if (fragment.filterLabels.equalsIgnoreCase("1688")) {
                walk_ins_check_but.setChecked(true);
                fresher_check_but.setChecked(false);
            } else if (fragment.filterLabels.equalsIgnoreCase("1674")) {
                fresher_check_but.setChecked(true);
                walk_ins_check_but.setChecked(false);
            } else if (fragment.filterLabels.equalsIgnoreCase("")) {
                fresher_check_but.setChecked(false);
                walk_ins_check_but.setChecked(false);
            }

        }
        // Exams, news and results pages hide the check boxes, so only the radios are synced and
        // the boxes keep whatever state they had.
        if (page instanceof ExamsFragment) {
            ExamsFragment fragment = (ExamsFragment) page;

            if (fragment.sortByExpiryDate.equals("0")) {
                latest_sort.setChecked(true);
            } else {
                expiry_sort.setChecked(true);
            }

            if (fragment.archive.equals("0")) {
                active_job_filter.setChecked(true);
            } else {
                expired_job_filter.setChecked(true);
            }


        }
        if (page instanceof NewsFragment) {
            NewsFragment fragment = (NewsFragment) page;
            if (fragment.sortByExpiryDate.equals("0")) {
                latest_sort.setChecked(true);
            } else {
                expiry_sort.setChecked(true);
            }

            if (fragment.archive.equals("0")) {
                active_job_filter.setChecked(true);
            } else {
                expired_job_filter.setChecked(true);
            }

        }
        if (page instanceof ResultsFragment) {
            ResultsFragment fragment = (ResultsFragment) page;

            if (fragment.sortByExpiryDate.equals("0")) {
                latest_sort.setChecked(true);
            } else {
                expiry_sort.setChecked(true);
            }

            if (fragment.archive.equals("0")) {
                active_job_filter.setChecked(true);
            } else {
                expired_job_filter.setChecked(true);
            }


        }


    }

    /**
     * Highlights the all-updates tab, shows the filter icon with both check boxes and their
     * heading, and sets the search hint. Each select method repaints all five tabs, so only one
     * tab is highlighted after any of them runs.
     */
    void selectAllUpdate() {
        filter_icon.setVisibility(View.VISIBLE);
        walk_ins_check_but.setVisibility(View.VISIBLE);
        fresher_check_but.setVisibility(View.VISIBLE);
        filter_text.setVisibility(View.VISIBLE);

        all_updates.setBackgroundColor(Color.parseColor("#0a5161"));
        img_all_updates.setImageResource(R.drawable.ic_update_icon);
        text_all_updates.setTextColor(Color.parseColor("#ffffff"));

        results.setBackgroundColor(Color.parseColor("#ffffff"));
        img_results.setImageResource(R.drawable.ic_result_green);
        text_results.setTextColor(Color.parseColor("#0a5161"));

        govt_jobs.setBackgroundColor(Color.parseColor("#ffffff"));
        img_govt_jobs.setImageResource(R.drawable.ic_govtjobs_green);
        text_govt_jobs.setTextColor(Color.parseColor("#0a5161"));

        news.setBackgroundColor(Color.parseColor("#ffffff"));
        img_news.setImageResource(R.drawable.ic_news_green);
        text_news.setTextColor(Color.parseColor("#0a5161"));

        exams.setBackgroundColor(Color.parseColor("#ffffff"));
        img_exams.setImageResource(R.drawable.ic_exams_green);
        text_exams.setTextColor(Color.parseColor("#0a5161"));

        search_text.setHint(getString(R.string.search) + " " + getString(R.string.here));

        selected = 0;

    }

    /**
     * Exams page at position 2: the filter icon stays visible but the check boxes and their
     * heading are hidden, so only the sort and status radios apply.
     */
    void selectExams() {
        filter_icon.setVisibility(View.VISIBLE);
        walk_ins_check_but.setVisibility(View.GONE);
        fresher_check_but.setVisibility(View.GONE);
        filter_text.setVisibility(View.GONE);

        all_updates.setBackgroundColor(Color.parseColor("#ffffff"));
        img_all_updates.setImageResource(R.drawable.ic_update_icon_green);
        text_all_updates.setTextColor(Color.parseColor("#0a5161"));

        results.setBackgroundColor(Color.parseColor("#ffffff"));
        img_results.setImageResource(R.drawable.ic_result_green);
        text_results.setTextColor(Color.parseColor("#0a5161"));

        govt_jobs.setBackgroundColor(Color.parseColor("#ffffff"));
        img_govt_jobs.setImageResource(R.drawable.ic_govtjobs_green);
        text_govt_jobs.setTextColor(Color.parseColor("#0a5161"));

        news.setBackgroundColor(Color.parseColor("#ffffff"));
        img_news.setImageResource(R.drawable.ic_news_green);
        text_news.setTextColor(Color.parseColor("#0a5161"));

        exams.setBackgroundColor(Color.parseColor("#0a5161"));
        img_exams.setImageResource(R.drawable.ic_exams);
        text_exams.setTextColor(Color.parseColor("#ffffff"));

        search_text.setHint(getString(R.string.search) + " " + getString(R.string.exams));
        selected = 2;


    }

    /**
     * News page at position 3: the filter icon is INVISIBLE, which hides it but keeps its space in
     * the layout, and the check boxes and heading are gone.
     */
    void selectNews() {
        filter_icon.setVisibility(View.INVISIBLE);
        walk_ins_check_but.setVisibility(View.GONE);
        fresher_check_but.setVisibility(View.GONE);
        filter_text.setVisibility(View.GONE);

        all_updates.setBackgroundColor(Color.parseColor("#ffffff"));
        img_all_updates.setImageResource(R.drawable.ic_update_icon_green);
        text_all_updates.setTextColor(Color.parseColor("#0a5161"));

        results.setBackgroundColor(Color.parseColor("#ffffff"));
        img_results.setImageResource(R.drawable.ic_result_green);
        text_results.setTextColor(Color.parseColor("#0a5161"));

        govt_jobs.setBackgroundColor(Color.parseColor("#ffffff"));
        img_govt_jobs.setImageResource(R.drawable.ic_govtjobs_green);
        text_govt_jobs.setTextColor(Color.parseColor("#0a5161"));

        news.setBackgroundColor(Color.parseColor("#0a5161"));
        img_news.setImageResource(R.drawable.ic_news);
        text_news.setTextColor(Color.parseColor("#ffffff"));

        exams.setBackgroundColor(Color.parseColor("#ffffff"));
        img_exams.setImageResource(R.drawable.ic_exams_green);
        text_exams.setTextColor(Color.parseColor("#0a5161"));

        search_text.setHint(getString(R.string.search) + " " + getString(R.string.news));
        selected = 3;

    }

    /**
     * Results page at position 4, with the same filter visibility as news.
     */
    void selectResults() {
        filter_icon.setVisibility(View.INVISIBLE);
        filter_text.setVisibility(View.GONE);
        walk_ins_check_but.setVisibility(View.GONE);
        fresher_check_but.setVisibility(View.GONE);

        all_updates.setBackgroundColor(Color.parseColor("#ffffff"));
        img_all_updates.setImageResource(R.drawable.ic_update_icon_green);
        text_all_updates.setTextColor(Color.parseColor("#0a5161"));

        results.setBackgroundColor(Color.parseColor("#0a5161"));
        img_results.setImageResource(R.drawable.ic_result);
        text_results.setTextColor(Color.parseColor("#ffffff"));

        govt_jobs.setBackgroundColor(Color.parseColor("#ffffff"));
        img_govt_jobs.setImageResource(R.drawable.ic_govtjobs_green);
        text_govt_jobs.setTextColor(Color.parseColor("#0a5161"));

        img_news.setImageResource(R.drawable.ic_news_green);
        news.setBackgroundColor(Color.parseColor("#ffffff"));
        text_news.setTextColor(Color.parseColor("#0a5161"));

        exams.setBackgroundColor(Color.parseColor("#ffffff"));
        img_exams.setImageResource(R.drawable.ic_exams_green);
        text_exams.setTextColor(Color.parseColor("#0a5161"));

        search_text.setHint(getString(R.string.search) + " " + getString(R.string.results));
        selected = 4;

    }

    /**
     * Jobs page at position 1, with the same filter controls as all updates and the highlight on
     * the jobs tab.
     */
    void selectJobs() {
        filter_icon.setVisibility(View.VISIBLE);
        walk_ins_check_but.setVisibility(View.VISIBLE);
        fresher_check_but.setVisibility(View.VISIBLE);
        filter_text.setVisibility(View.VISIBLE);

        all_updates.setBackgroundColor(Color.parseColor("#ffffff"));
        img_all_updates.setImageResource(R.drawable.ic_update_icon_green);
        text_all_updates.setTextColor(Color.parseColor("#0a5161"));

        results.setBackgroundColor(Color.parseColor("#ffffff"));
        img_results.setImageResource(R.drawable.ic_result_green);
        text_results.setTextColor(Color.parseColor("#0a5161"));

        govt_jobs.setBackgroundColor(Color.parseColor("#0a5161"));
        img_govt_jobs.setImageResource(R.drawable.ic_govtjobs);
        text_govt_jobs.setTextColor(Color.parseColor("#ffffff"));

        img_news.setImageResource(R.drawable.ic_news_green);
        news.setBackgroundColor(Color.parseColor("#ffffff"));
        text_news.setTextColor(Color.parseColor("#0a5161"));

        exams.setBackgroundColor(Color.parseColor("#ffffff"));
        img_exams.setImageResource(R.drawable.ic_exams_green);
        text_exams.setTextColor(Color.parseColor("#0a5161"));

        search_text.setHint(getString(R.string.search) + " " + getString(R.string.job));
        selected = 1;

    }

    // Fetches the categories XML and stores it as JSON
    public class RetrieveCategories extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Reads Constants.CATEGORIES_URL with a plain GET, ignoring the execute arguments.
         * readLine drops line breaks, so the lines are joined with none between them. Any failure
         * prints the exception and returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                URL url = new URL(Constants.CATEGORIES_URL);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));


                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Converts the text with org.json's XML.toJSONObject and commits the JSON under the
         * "categoryModifiedDate" key; any exception is logged and nothing is stored.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject response = XML.toJSONObject(result);
                editor.putString("categoryModifiedDate", response.toString());
                editor.commit();

            } catch (Exception e) {
                Log.e("exception", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed five-page adapter: 0 all updates, 1 jobs, 2 exams, 3 news, 4 results. This order must
     * match the selected values set by the select methods and the onPageSelected switch.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int pos) {

            switch (pos) {

                case 0:
                    return allUpdatesFragment;

                case 1:
                    return govtJobsFragment;

                case 2:
                    return examsFragment;

                case 3:
                    return newsFragment;

                case 4:
                    return resultsFragment;

                // Positions outside 0 to 4 are not requested while getCount returns 5.
                default:
                    return allUpdatesFragment;
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Posts the login time on a background thread and applies the server's reply on the main
     * thread: version, server time, category change date, interstitial and native ad settings, and
     * detail-page ad flags. Each applied setting is saved both to preferences and to the matching
     * MyApplication static.
     */
    public class SetLoginTimeAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null or unparseable body leaves an empty JSONObject, so onPostExecute still runs; its
         * ServerTime read then throws and nothing after it is applied.
         */
        @Override
        protected JSONObject doInBackground(String... url) {
            String response = POST1(url[0]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            // -1 marks a value the reply did not supply; the blocks after the try save only values
            // that moved away from -1.
            int interstitial_max = -1, interstitial_offset = -1, interstitial_max_time = -1, native_start = -1, native_offset = -1, native_max = -1, start = -1, show = -1;
            JSONArray detail_ad_list = null;

            if (response != null) {
                try {
                    if (response.has("latestAppVersion")) {
                        // Saved under "latestAppVersion", which hideSplash reads when this field
                        // is still null.
                        latestAppVersion = response.getString("latestAppVersion");
                        if (latestAppVersion != null) {
                            editor.putString("latestAppVersion", latestAppVersion);
                            editor.commit();
                        }
                    }

                    // ServerTime is read without a has check, so a reply without it throws here
                    // and skips modifiedDate, interval and all ad parsing; only latestAppVersion
                    // above is kept.
                    Utility.updateServerTimeVar(response.getString("ServerTime"));

                    if (response.has("modifiedDate")) {
                        String currentModifiedDate = response.getString("modifiedDate");
                        String storedModifiedDate = sharedPreferences.getString("modifiedDate", null);

                        // A first launch with no stored date, or any change in the date, saves the
                        // new date and refetches categories; dates equal ignoring case skip the
                        // download.
                        if ((storedModifiedDate == null) || (!currentModifiedDate.equalsIgnoreCase(storedModifiedDate))) {
                            editor.putString("modifiedDate", currentModifiedDate);
                            editor.commit();
                            new RetrieveCategories().execute();
                        }
                    }

                    // A JSON null can read back as the text "null", which this check skips along
                    // with a missing key.
                    if (response.has("interval") && (response.getString("interval") != null) && !response.getString("interval").equalsIgnoreCase("null")) {
                        String interval = response.getString("interval");
                        // The interval is five ^-separated integers: start, interstitial offset,
                        // max, max time and show, with ^ escaped because split takes a regular
                        // expression. "1^3^10^5^1" gives start 1, offset 3, max 10, max time 5 and
                        // show 1. With fewer parts the first missing index throws; values parsed
                        // before it stay set and are still saved below, but native and detail ad
                        // parsing is skipped.
                        String[] parts = interval.split("\\^");
                        start = Integer.valueOf(parts[0]);
                        interstitial_offset = Integer.valueOf(parts[1]);
                        interstitial_max = Integer.valueOf(parts[2]);
                        interstitial_max_time = Integer.valueOf(parts[3]);
                        show = Integer.valueOf(parts[4]);

                    }
                    // The native_ad_interval key acts only as a switch; its value is not read. The
                    // settings come from the ADM object, and a missing ADM, List-page or Adlist
                    // key throws and skips the rest.
                    if (response.has("native_ad_interval")) {

                        JSONObject ADM_response = response.getJSONObject("ADM");
                        JSONObject list_page = ADM_response.getJSONObject("List-page");
                        JSONArray list_of_page = list_page.getJSONArray("Adlist");
                        if (list_of_page.length() > 0) {
                            JSONObject details_of_page = list_of_page.getJSONObject(0);
                            String style = details_of_page.getString("style");
                            MyApplication.NATIVE_ADS_ENABLED = details_of_page.getBoolean("enable");
                            // Style text maps "100x300" to 1, "300x300" to 3 and anything else to
                            // 2, compared ignoring case.
                            if (style.equalsIgnoreCase("100x300")) {
                                MyApplication.NATIVE_AD_STYLE = 1;
                            } else if (style.equalsIgnoreCase("300x300")) {
                                MyApplication.NATIVE_AD_STYLE = 3;
                            } else {
                                MyApplication.NATIVE_AD_STYLE = 2;
                            }
                            editor.putInt(Constants.STYLE_NATIVE_AD, MyApplication.NATIVE_AD_STYLE);
                            editor.commit();
                            editor.putBoolean(Constants.NATIVE_ADS_ENABLED_KEY, MyApplication.NATIVE_ADS_ENABLED);
                            editor.commit();
                            // These values arrive as strings and are parsed with parseInt; a
                            // non-numeric one throws, so later values stay -1 while any parsed
                            // before it are still saved.
                            native_start = Integer.parseInt(details_of_page.getString("position"));
                            native_max = Integer.parseInt(details_of_page.getString("count"));
                            native_offset = Integer.parseInt(details_of_page.getString("interval"));
                            JSONObject detail_page = ADM_response.getJSONObject("detail-page");
                            detail_ad_list = detail_page.getJSONArray("Adlist");


                        }


                        // A single enabled entry sets its own slot to 1 and clears the other. With
                        // several entries, enabled ones are set to 1 and nothing is cleared, so
                        // earlier values stay. An empty list clears both. When the List-page
                        // Adlist is empty, detail_ad_list stays null and the detail flags are left
                        // alone.
                        if (detail_ad_list != null) {
                            if (detail_ad_list.length() > 0) {

                                // Example: a single entry with position 2 and enable true gives
                                // top 0 and bottom 1; entries position 1 enabled and position 2
                                // disabled give top 1 and keep bottom's earlier value.
                                for (int i = 0; i < detail_ad_list.length(); i++) {

                                    JSONObject detail_ad = detail_ad_list.getJSONObject(i);
                                    int position = detail_ad.getInt("position");
                                    boolean enabled = detail_ad.getBoolean("enable");

                                    if ((position == 1) && (detail_ad_list.length() == 1) && enabled) {
                                        MyApplication.DETAIL_TOP_AD = 1;
                                        MyApplication.DETAIL_BOTTOM_AD = 0;
                                    } else if ((position == 2) && (detail_ad_list.length() == 1) && enabled) {
                                        MyApplication.DETAIL_TOP_AD = 0;
                                        MyApplication.DETAIL_BOTTOM_AD = 1;
                                    } else {
                                        if ((position == 1) && enabled) {
                                            MyApplication.DETAIL_TOP_AD = 1;

                                        }
                                        if ((position == 2) && enabled) {
                                            MyApplication.DETAIL_BOTTOM_AD = 1;

                                        }
                                    }
                                }
                            } else {
                                MyApplication.DETAIL_BOTTOM_AD = 0;
                                MyApplication.DETAIL_TOP_AD = 0;
                            }
                            // Both flags are saved after the loop, even when neither changed.
                            editor.putInt(Constants.DETAIL_TOP_AD, MyApplication.DETAIL_TOP_AD);
                            editor.commit();
                            editor.putInt(Constants.DETAIL_BOTTOM_AD, MyApplication.DETAIL_BOTTOM_AD);
                            editor.commit();

                        }
                    } else {
                        // Without native_ad_interval the native values stay -1 and are not saved,
                        // so earlier stored values remain.
                        native_start = -1;
                        native_offset = -1;
                        native_max = -1;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These blocks run even after an exception above, applying whatever was parsed before
            // it.
            if (interstitial_max != -1) {
                editor.putInt(Constants.MAX_INTERSTITIAL_AD, interstitial_max);
                editor.commit();
                MyApplication.INTERSTITIAL_AD_COUNT_MAX = interstitial_max;

            }

            // Whatever start value was parsed, the value written to the preference and to
            // MyApplication is 1.
            if (start != -1) {
                editor.putInt(Constants.START_INTERSTITIAL_AD, 1);
                editor.commit();
                MyApplication.INTERSTITIAL_AD_COUNT_START = 1;
            }

            // An offset of 0 is treated like a missing one and leaves the stored offset unchanged.
            if ((interstitial_offset != -1) && (interstitial_offset != 0)) {
                editor.putInt(Constants.OFFSET_INTERSTITIAL_AD, interstitial_offset);
                editor.commit();
                MyApplication.INTERSTITIAL_COUNT_OFFSET = interstitial_offset;
            }

            // This is the minute count that timerToShowAd turns into milliseconds.
            if (interstitial_max_time != -1) {
                editor.putInt(Constants.INTERSTITIAL_MAX_TIME, interstitial_max_time);
                editor.commit();
                MyApplication.INTERSTITIAL_MAX_TIME = interstitial_max_time;
            }

            // onBackPressed shows the exit interstitial only when this value is 1.
            if (show != -1) {
                editor.putInt(Constants.INTERSTITIAL_SHOW, show);
                editor.commit();
                MyApplication.INTERSTITIAL_SHOW = show;
            }

            // Native start, offset and max are saved independently, each only when it was parsed.
            if (native_start != -1) {
                editor.putInt(Constants.START_NATIVE_AD, native_start);
                editor.commit();
                MyApplication.NATIVE_AD_COUNT_START = native_start;
            }

            if (native_offset != -1) {
                editor.putInt(Constants.OFFSET_NATIVE_AD, native_offset);
                editor.commit();
                MyApplication.NATIVE_AD_COUNT_OFFSET = native_offset;
            }

            if (native_max != -1) {
                editor.putInt(Constants.MAX_NATIVE_AD, native_max);
                editor.commit();
                MyApplication.NATIVE_AD_COUNT_MAX = native_max;
            }

        }
    }
}
