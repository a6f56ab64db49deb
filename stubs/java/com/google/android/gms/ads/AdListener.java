// Stand-in for the Google Mobile Ads class AdListener, written for this project.
// Only onAdFailedToLoad is ever called by the stand-ins, since they load no ad.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
