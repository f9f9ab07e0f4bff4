/*
 * Keeps one process-wide AdManager that loads at most one interstitial at a time, hands it over in
 * showAd and loads the next one after it closes. Loading and showing both re-check the stored pro
 * and ads-status preferences, so a change there stops further ads without any call here. release()
 * forgets the instance, and a load still running for the old instance is dropped when it arrives.
 * showAd answers its tag whether or not an ad was shown.
 */
package app.data;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the one interstitial ad of the app. It loads only for users who are neither ad-free nor
 * pro and who allowed ads (ads status 1). Showing it with a tag answers the showing activity (or
 * the fallback callback) once the ad is closed: "solrotec_exit" with onSolrotecExit, any other
 * tag with onNumeroscopeRequested.
 */
public class AdManager {

    public static final String TAG_SOLROTEC_EXIT = "solrotec_exit";

    /**
     * Created on the first getInstance and cleared by release; both methods are synchronized on
     * the class.
     */
    private static AdManager instance;

    private final Context context;
    private InterstitialAd interstitialAd;
    /**
     * True between a load request and its answer, so overlapping setupInterstitial calls start
     * only one load.
     */
    private boolean loading;
    private AdCallback fallbackCallback;

    /**
     * Answers of a shown ad. Every screen that shows one implements it.
     */
    public interface AdCallback {
        void onSolrotecExit();

        void onNumeroscopeRequested();

        default void onAdLoaded() {
        }

        default void onRelationshipRequested() {
        }
    }

    private AdManager(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            // Later calls get this same instance, and the context they pass is ignored.
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Drops the loaded ad and the callback, e.g. when the user turns ads off.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.interstitialAd = null;
            instance.fallbackCallback = null;
        }
        // After this the next getInstance builds a new object; callbacks of the old one can still
        // run but reach a cleared instance.
        instance = null;
    }

    /**
     * The loaded ad, or null when none is ready.
     */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * The callback used when the activity showing the ad is not an AdCallback itself; it also
     * hears onAdLoaded.
     */
    public void setFallbackCallback(AdCallback callback) {
        this.fallbackCallback = callback;
    }

    private boolean adsAllowed() {
        // Example: a user who is not pro but whose consent form stored status 2 gets false here,
        // and so does a pro user with status 1.
        return !Prefs.isAdFreeOrPro(context) && Prefs.getAdsStatus(context) == 1;
    }

    /**
     * Starts loading an interstitial, unless one is loaded or loading, or ads are not allowed.
     */
    public void setupInterstitial() {
        // Example: a second call while the first load is in flight sees loading true and returns,
        // so no second request is sent.
        if (!adsAllowed() || interstitialAd != null || loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(context, FirebaseRemoteConfig.getInstance().getString("interstitial_id_and"),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Cleared before the checks, so a later setupInterstitial can load again
                        // even when this ad is discarded.
                        loading = false;
                        // A release() while loading leaves this instance behind; it keeps nothing.
                        if (instance != AdManager.this || !adsAllowed()) {
                            return;
                        }
                        interstitialAd = ad;
                        if (fallbackCallback != null) {
                            fallbackCallback.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        // No retry here; loading starts again only on the next setupInterstitial
                        // call.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad over the activity. When it is closed (or fails to show) the activity,
     * if it is an AdCallback, or else the fallback callback gets the answer for the tag, and the
     * next ad starts loading. Without a loaded ad the answer comes at once.
     */
    public void showAd(final String tag, Activity activity) {
        // The callback is chosen when the ad is requested, so a change to the fallback while the
        // ad is up does not change who hears the answer.
        final AdCallback callback = activity instanceof AdCallback ? (AdCallback) activity : fallbackCallback;
        InterstitialAd ad = interstitialAd;
        // When ads have stopped being allowed since the load, the ad stays stored and only this
        // showing is skipped.
        if (ad == null || !adsAllowed()) {
            answer(tag, callback);
            return;
        }
        // Cleared before showing, so the same ad is never shown twice and it no longer blocks the
        // next setupInterstitial.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                answer(tag, callback);
                setupInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                answer(tag, callback);
                setupInterstitial();
            }
        });
        // Stored before show, so the flag is set even when the ad then fails to show.
        Prefs.setInterstitialShown(context, true);
        ad.show(activity);
    }

    private void answer(String tag, AdCallback callback) {
        // With no callback the answer for the tag is dropped.
        if (callback == null) {
            return;
        }
        // Any tag other than solrotec_exit, null included, counts as a numeroscope request.
        if (TAG_SOLROTEC_EXIT.equals(tag)) {
            callback.onSolrotecExit();
        } else {
            callback.onNumeroscopeRequested();
        }
    }
}
