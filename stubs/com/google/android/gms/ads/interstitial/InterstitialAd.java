// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, written from the
// app's callers. A full-screen ad: it loads at once as a placeholder, and showing it reports
// it shown and then dismissed, as if the user had closed it straight away.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Callbacks run on the main looper, after the call that caused them has returned. */
public class InterstitialAd {

    /** The code reported when an ad that was already shown is shown again. */
    private static final int ERROR_AD_ALREADY_SHOWN = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here, so any id loads.
        final InterstitialAd ad = new InterstitialAd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** An ad can be shown once; a second show reports that it failed to show. */
    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback == null) {
                    return;
                }
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_AD_ALREADY_SHOWN,
                            "The ad has already been shown.", "com.google.android.gms.ads"));
                } else {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
