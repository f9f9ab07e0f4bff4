// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, written from the
// app's callers. Why an ad failed to load; the placeholder ads never fail, so only tests make one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
