// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served at the API this code calls):
// only the members the app calls. No ad ever loads: every load reports "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

/** Events of a banner or native ad load. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
