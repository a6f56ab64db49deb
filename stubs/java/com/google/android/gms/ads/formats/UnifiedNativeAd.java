// Stand-in for the Google Mobile Ads class UnifiedNativeAd, written for this project.
// No instance is ever made, since the stand-in AdLoader loads no ad.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
