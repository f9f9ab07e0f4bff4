// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, written from the
// app's callers. A banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as asked: 50 dp high below 468 dp of width, 60 dp up to 728 dp,
     * 90 dp from 728 dp on (the heights of the standard banner, full banner and leaderboard).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context,
                                                                         int width) {
        // The context is ignored here; the Mobile Ads SDK also bounds this height by the device's
        // screen height.
        int height;
        if (width >= 728) {
            height = 90;
        } else if (width >= 468) {
            height = 60;
        } else {
            height = 50;
        }
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
