// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, written from the
// app's callers. A banner view: loadAd shows a plain "Ad" placeholder at once and reports it
// loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The listener is read when the load is reported, on the next main-looper turn, so a listener
 * set right after loadAd still hears onAdLoaded.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // There is no check that the size and ad unit id were set. The Mobile Ads AdView throws
        // IllegalStateException when either is missing at loadAd; here a missing size only makes
        // the placeholder wrap its text.
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.GRAY);
            placeholder.setGravity(Gravity.CENTER);
            int height = LayoutParams.WRAP_CONTENT;
            if (adSize != null) {
                height = adSize.getHeightInPixels(getContext());
            }
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }

    /** Drops the placeholder and a load not yet reported. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
        placeholder = null;
    }
}
