/*
 * Sets up process-wide state once, before any activity of the app is created. It copies
 * ad-placement settings from the shared preferences file into public static fields and resets two
 * date-time statics. It also gets the Firebase Analytics instance, builds an HTTP client, and
 * configures the Universal Image Loader singleton with two display-option sets. Activities read
 * these statics and the loader directly, so they depend on this onCreate having run first, which
 * Android does for the Application object.
 */
package com.ixtebex.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.global.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Holds the ImageLoader singleton once onCreate has initialised it; until then it is null.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options, optionsForBanner;
    public static Boolean JobFirstLoad, ResultFirstLoad, NewsFirstLoad, ExamFirstLoad, AllUpdateFirstLoad;

    public static int INTERSTITIAL_AD_REPEAT_COUNT;

    public static int DETAIL_ACTIVITY_OPEN_COUNT;
    /**
     * onCreate overwrites each of these initial values with the stored preference or, when the key
     * is absent, with the matching Constants default; INTERSTITIAL_SHOW has no initialiser and
     * reads 0 only before onCreate runs.
     */
    public static int INTERSTITIAL_AD_COUNT_START = 2, INTERSTITIAL_AD_COUNT_MAX = 15, INTERSTITIAL_COUNT_OFFSET = 4, INTERSTITIAL_MAX_TIME = 5, INTERSTITIAL_SHOW;
    /**
     * onCreate replaces all six of these in the same way; NATIVE_AD_COUNT_MAX has no initialiser
     * of its own.
     */
    public static int NATIVE_AD_COUNT_START = 1, NATIVE_AD_COUNT_MAX, NATIVE_AD_COUNT_OFFSET = 4,NATIVE_AD_STYLE=2, DETAIL_TOP_AD = 1, DETAIL_BOTTOM_AD = 1;
    public static boolean NATIVE_ADS_ENABLED = true;
    OkHttpClient client;
    FirebaseAnalytics mFirebaseAnalytics;
    public static String SERVER_DATE_TIME;
    public static Boolean USE_SYSTEM_DATE_TIME;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // The file is shared with activities that open the same PREF_NAME.
        sharedPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // Each process starts with the system clock in use and no server time stored; other code
        // may change both later.
        USE_SYSTEM_DATE_TIME = true;
        SERVER_DATE_TIME = null;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        //initializing okHttp client for connecting over internet
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        //initializing Integers for ad management
        INTERSTITIAL_AD_COUNT_START = sharedPreferences.getInt(Constants.START_INTERSTITIAL_AD, Constants.START_DEFAULT);
        // The preferences are read only once per process, here, so a value written to the file
        // later reaches these fields only if other code also updates them or the process restarts.
        INTERSTITIAL_COUNT_OFFSET = sharedPreferences.getInt(Constants.OFFSET_INTERSTITIAL_AD, Constants.OFFSET_DEFAULT);
        INTERSTITIAL_AD_COUNT_MAX = sharedPreferences.getInt(Constants.MAX_INTERSTITIAL_AD, Constants.MAX_DEFAULT);
        INTERSTITIAL_MAX_TIME = sharedPreferences.getInt(Constants.INTERSTITIAL_MAX_TIME, Constants.MAX_TIME_DEFAULT);
        INTERSTITIAL_SHOW= sharedPreferences.getInt(Constants.INTERSTITIAL_SHOW, Constants.ADS_SHOW_DEFAULT);

        // Native ads use their own preference keys but share the START, OFFSET and MAX defaults
        // with interstitials.
        NATIVE_AD_COUNT_START = sharedPreferences.getInt(Constants.START_NATIVE_AD, Constants.START_DEFAULT);
        NATIVE_AD_COUNT_OFFSET = sharedPreferences.getInt(Constants.OFFSET_NATIVE_AD, Constants.OFFSET_DEFAULT);
        NATIVE_AD_COUNT_MAX = sharedPreferences.getInt(Constants.MAX_NATIVE_AD, Constants.MAX_DEFAULT);


        NATIVE_AD_STYLE = sharedPreferences.getInt(Constants.STYLE_NATIVE_AD, Constants.STYLE_NATIVE_DEFAULT);

        DETAIL_BOTTOM_AD = sharedPreferences.getInt(Constants.DETAIL_BOTTOM_AD, Constants.DETAIL_BOTTOM_AD_DEFAULT);
        DETAIL_TOP_AD = sharedPreferences.getInt(Constants.DETAIL_TOP_AD, Constants.DETAIL_TOP_AD_DEFAULT);

        // A missing key leaves native ads enabled.
        NATIVE_ADS_ENABLED = sharedPreferences.getBoolean(Constants.NATIVE_ADS_ENABLED_KEY, true);


        // Create global configuration and initialize ImageLoader with this config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).
                discCacheFileNameGenerator(new HashCodeFileNameGenerator()).
                build();
        // init has to run before the singleton loads anything; HashCodeFileNameGenerator names
        // each disk-cache file after the hash code of the image URI.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        //defining the cache options for cacheing images using UniversalImageLoader library
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_image_placeholder)
                .displayer(new RoundedBitmapDisplayer(4))
                .build();

        // Uses the same memory and disk caching and the same placeholder as options, but not the
        // RoundedBitmapDisplayer(4) that options uses to round corners with a 4-pixel radius, so
        // banner images keep square corners.
        optionsForBanner = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_image_placeholder)
                .build();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
