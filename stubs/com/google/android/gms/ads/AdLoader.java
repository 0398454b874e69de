// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served at the API this code calls):
// only the members the app calls. No ad ever loads: every load reports "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/** Loads native ads: every load ends in AdListener.onAdFailedToLoad. */
public class AdLoader {
    private final AdListener adListener;

    AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            LoadAdError.postNoFill(new LoadAdError.Receiver() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    adListener.onAdFailedToLoad(loadAdError);
                }
            });
        }
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /** The listener would get a loaded ad; none ever loads. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
