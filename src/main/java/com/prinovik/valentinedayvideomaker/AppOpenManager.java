/*
 * Keeps one app-open ad in static fields and shows it each time the whole app comes to the
 * foreground. The constructor registers the same instance for per-activity callbacks, which track
 * the activity to show on, and for process lifecycle events, whose start and resume each try to
 * show. When an ad is already on screen or no fresh one is held, showAdIfAvailable starts a load
 * instead, and a loaded ad stays usable for four hours. Dismissal or a failed show drops the ad
 * and loads the next one. MainActivity also clears appOpenAd and isShowingAd directly before its
 * own full-screen actions.
 */
package com.prinovik.valentinedayvideomaker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Null until a load succeeds, and again after a dismissal or after other code clears it.
     */
    public static AppOpenAd appOpenAd;
    public static Activity currentActivity;
    /**
     * Stops a second show while one is on screen. It is reset on dismissal, on a failed show, and
     * by MainActivity.
     */
    public static boolean isShowingAd;
    /**
     * Milliseconds since the epoch of the last successful load. It stays 0 until then.
     */
    public static long loadTime;
    public static MyApplication myApplication;

    /**
     * fetchAd reads the static myApplication, so this constructor has to run before any load is
     * requested.
     */
    public AppOpenManager(MyApplication application) {
        myApplication = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void showAdIfAvailable() {
        // While a show is in progress the ad is still held and fresh, so the fetchAd call here
        // returns at once without a request.
        if (isShowingAd || !isAdAvailable()) {
            fetchAd();
            return;
        }
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad first makes isAdAvailable false, so the fetchAd below really
                // sends a request.
                AppOpenManager.appOpenAd = null;
                AppOpenManager.isShowingAd = false;
                AppOpenManager.fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show used up the ad too: drop it and load a new one.
                onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Re-affirms the flag, which was already set before show was called.
                AppOpenManager.isShowingAd = true;
            }
        };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The ad is shown on whichever activity resumed or started last. That is null after that
        // activity is destroyed, until another one starts. The flag is set before the show, so
        // the process start and resume that both call this show the ad once.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    /**
     * Process-level events fire when the app as a whole comes forward, not when switching between
     * its own activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        showAdIfAvailable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /**
     * Returns without a request while a fresh ad is held. Otherwise it starts an asynchronous load
     * whose result is only stored, not shown, until the next foreground event.
     */
    public static void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        AdRequest adRequest = getAdRequest();
        AppOpenAd.load(myApplication, myApplication.getString(R.string.AppOpenAd), adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd loadedAd) {
                AppOpenManager.appOpenAd = loadedAd;
                AppOpenManager.loadTime = new Date().getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * For numHours 4 the limit is 14,400,000 ms. An ad loaded at time t passes while now minus t
     * is below that, which is just under four hours.
     */
    private static boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        return new Date().getTime() - loadTime < numHours * 3600000;
    }

    /**
     * Both conditions must hold. The null check covers the initial loadTime of 0.
     */
    public static boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity being tracked clears the field, so destroying an older activity does
        // not wipe a newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Start and resume both record the activity, so whichever came forward last becomes the
        // display target.
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
