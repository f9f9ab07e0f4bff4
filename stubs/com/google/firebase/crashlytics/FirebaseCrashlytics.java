// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): no crash
// server, written from the app's callers. Every report is accepted and dropped.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        // No FirebaseApp is needed here; the Firebase getInstance throws IllegalStateException
        // before initializeApp has run.
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Dropped: nothing is sent. */
    public void recordException(Throwable throwable) {
    }
}
