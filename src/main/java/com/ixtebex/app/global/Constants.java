/*
 * Holds app-wide strings and ints in public static fields: storage names, a base API address,
 * event and parameter key names, ad-setting key names with numeric defaults, and outside links. No
 * field is final, so any code can reassign one at runtime, and every later reader sees the new
 * value.
 */
package com.ixtebex.app.global;

public class Constants {
    public static String DATABASE_NAME = "IxteBexDb";
    public static String PREF_NAME = "ixteBex";
    public static String LANG_ID = "1";
    /**
     * Ends with a slash, so getMethodNameFromUrl applied to this value alone returns an empty
     * string.
     */
    public static String SERVER_URL = "https://api.jobportal.example/api/en/newSarkari/";
    public static String APP_RINGS = "APP_RINGS";
    public static String APP_VIBRATE = "APP_VIBRATE";


    public static String TOKEN_REFRESH_DATA_INTENT = "TOKEN_REFRESH_DATA_INTENT_ENGLISH";


    //api variables
    public static String API_HIT_EVENT = "API_HIT_EVENT";
    public static String API_NAME = "API_NAME";
    public static String API_STATUS_CODE = "API_STATUS_CODE";
    public static String API_STATUS_MESSAGE = "API_STATUS_MESSAGE";
    /**
     * Kept as a string rather than an int, so readers get the text "10".
     */
    public static String PAGE_SIZE = "10";

    //start native ad
    public static String START_NATIVE_AD = "START_NATIVE_AD";
    public static String OFFSET_NATIVE_AD = "OFFSET_NATIVE_AD";
    public static String MAX_NATIVE_AD = "MAX_NATIVE_AD";
    public static String STYLE_NATIVE_AD = "STYLE_NATIVE_AD";
    public static String START_INTERSTITIAL_AD = "START_INTERSTITIAL_AD";
    public static String OFFSET_INTERSTITIAL_AD = "OFFSET_INTERSTITIAL_AD";
    public static String MAX_INTERSTITIAL_AD = "MAX_INTERSTITIAL_AD";
    public static String NATIVE_ADS_ENABLED_KEY = "NATIVE_ADS_ENABLED_KEY";
    public static String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public static String INTERSTITIAL_MAX_TIME = "INTERSTITIAL_MAX_TIME";

    public static String DETAIL_BOTTOM_AD = "DETAIL_BOTTOM_AD";
    public static String DETAIL_TOP_AD = "DETAIL_TOP_AD";

    public static int START_DEFAULT=1;
    public static int OFFSET_DEFAULT=3;
    public static int MAX_DEFAULT=10;
    public static int STYLE_NATIVE_DEFAULT=2;
    /**
     * Has no initializer, so Java gives it 0 until some code assigns it.
     */
    public static int ADS_SHOW_DEFAULT;
    public static int DETAIL_BOTTOM_AD_DEFAULT=1;
    public static int DETAIL_TOP_AD_DEFAULT=1;
    public static int MAX_TIME_DEFAULT=5;


    public static String DOWNLOAD_APP_URL = "https://play.google.com/store/apps/details?id=com.ixtebex.hindi";
    public static String WEBSITE_URL = "https://jobportal.example/";
    public static String CATEGORIES_URL = "https://api.jobportal.example/category.xml";

}
