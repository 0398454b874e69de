// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served at the API this code calls):
// only the members the app calls. No ad ever loads: every load reports "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

/** Why an ad could not be loaded or shown. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
