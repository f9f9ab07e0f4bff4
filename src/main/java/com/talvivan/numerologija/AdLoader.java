/*
 * Sets an AdView's ad unit id and, when one is given, its size. The Mobile Ads SDK needs both set
 * before the view can load an ad, and the caller loads it afterwards.
 */
package com.talvivan.numerologija;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Prepares banner views: gives an AdView its ad unit and size before it is loaded.
 */
public class AdLoader {

    private final Context context;

    public AdLoader(Context context) {
        this.context = context;
    }

    /** A null size leaves the view's size unset. */
    public void configureAdView(AdView adView, String adUnitId, AdSize adSize) {
        adView.setAdUnitId(adUnitId);
        if (adSize != null) {
            adView.setAdSize(adSize);
        }
    }
}
