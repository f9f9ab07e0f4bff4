// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, written from the
// app's callers. Hears whether an interstitial loaded; called on the main thread.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
