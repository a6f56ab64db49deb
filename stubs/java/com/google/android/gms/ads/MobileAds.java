// Stand-in for the Google Mobile Ads class MobileAds, written for this project.
// It initialises nothing and talks to no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
