// Stand-in for the Google Mobile Ads class AdLoader, written for this project.
// It loads no native ad and talks to no server: loadAds reports one failure to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts the failure on the main looper, as a real load would end later. 3 is the "no fill"
     * error code.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is never called, since no native ad is ever loaded.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
