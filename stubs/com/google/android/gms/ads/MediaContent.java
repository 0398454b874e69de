// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served at the API this code calls):
// only the members the app calls. No ad ever loads: every load reports "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/** The media of a native ad. */
public interface MediaContent {
    Drawable getMainImage();
}
