// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump): no consent
// server, written from the app's callers. Consent is not required here: the status is
// NOT_REQUIRED, privacy options are not required, ads may be requested, and every form
// completes at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Callbacks run on the main looper, after the call that caused them has returned. */
public final class UserMessagingPlatform {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ConsentInformation consentInformation = new NoConsentRequired();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** No form is required, so the listener hears at once that the flow ended without error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        dismissed(listener);
    }

    /** There is no privacy options form to show; the listener hears it closed without error. */
    public static void showPrivacyOptionsForm(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        dismissed(listener);
    }

    private static void dismissed(final ConsentForm.OnConsentFormDismissedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    private static final class NoConsentRequired implements ConsentInformation {

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // The params and onFailure are ignored here, so the update always succeeds. The UMP
            // SDK asks its server and can report onConsentInfoUpdateFailure.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public int getConsentStatus() {
            // Fixed from the start here. In the UMP SDK a first run reports UNKNOWN, and
            // canRequestAds is false, until an update completes.
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }
}
