// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served at the API this code calls):
// only the members the app calls. No ad ever loads: every load reports "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** A failed load. noFill() is the answer to every request made through this stand-in. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Load results arrive later on the main thread, as with the real SDK. */
    public static void postNoFill(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onAdFailedToLoad(noFill());
            }
        });
    }

    /** Whoever waits for a load result. */
    public interface Receiver {
        void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
