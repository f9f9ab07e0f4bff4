// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): no analytics server,
// written from the app's callers. Every call is accepted and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Dropped: nothing is sent. */
    public void logEvent(String name, Bundle params) {
    }

    /** Dropped: no data is collected, so there is nothing for consent to govern. */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
    }
}
