/*
 * Links one activity to the consent SDK. checkConsentStatus refreshes the SDK's consent
 * information and reports its status, and the two form methods show a form and then turn the
 * outcome into a stored ads status. That outcome reads the TCF purpose string the SDK writes to
 * the default shared preferences, so the result depends on the purposes the user granted and not
 * only on the SDK status. The form shown by showPrivacyForm is decided from the information of the
 * last update.
 */
package app.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Wraps the consent SDK (UMP) for one screen. The answers reach the listener set with
 * setListener; with no listener they are dropped. After a form the choice is stored as the ads
 * status: 1 ads allowed, 2 not.
 */
public class ConsentManager {

    // IAB TCF v2 purpose consents, written by the consent SDK: one '0'/'1' per purpose.
    private static final String TCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    /**
     * Used for every SDK call and for the default preferences the purposes are read from.
     */
    private final Activity activity;
    private final ConsentInformation consentInformation;
    private ConsentListener listener;

    public interface ConsentListener {
        void onConsentAccepted();

        void onConsentDeclined();

        void onConsentFailed();

        /**
         * The consent status after an update: one of ConsentInformation.ConsentStatus (1 not
         * required, 2 required, 3 obtained).
         */
        void onConsentStatusChanged(int status);
    }

    public ConsentManager(Activity activity) {
        this.activity = activity;
        // Fetched once; its status changes only after an info update or a form.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the consent SDK for this device's status; the listener hears onConsentStatusChanged,
     * or onConsentFailed.
     */
    public void checkConsentStatus() {
        // Consent is requested for a user who is not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (listener != null) {
                            // The status is read again from the SDK after the update; for example,
                            // 2 means a form must still be shown.
                            listener.onConsentStatusChanged(consentInformation.getConsentStatus());
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        if (listener != null) {
                            listener.onConsentFailed();
                        }
                    }
                });
    }

    /**
     * Shows the consent form when the SDK requires one, then reports the choice.
     */
    public void showPrivacyForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                reportChoice(formError);
            }
        });
    }

    /**
     * Shows the privacy options form (to change an earlier choice), then reports the choice.
     */
    public void showPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                reportChoice(formError);
            }
        });
    }

    /**
     * Ads are accepted when consent is not required here, or when it was obtained with consent
     * to ads; the ads status is stored before the listener hears it.
     */
    private void reportChoice(FormError formError) {
        // A form error stores nothing, so the earlier ads status stays.
        if (formError != null) {
            if (listener != null) {
                listener.onConsentFailed();
            }
            return;
        }
        int status = consentInformation.getConsentStatus();
        // Example: OBTAINED with the purpose string "1111" passes hasAdsConsent. OBTAINED with
        // "1001" fails both checks, because purposes 2 and 3 are '0', so status 2 is stored.
        boolean accepted = status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || (status == ConsentInformation.ConsentStatus.OBTAINED && (hasAdsConsent() || hasPersonalizedConsent()));
        // Stored before the listener runs, so a listener that reads the ads status already sees
        // the new value.
        Prefs.setAdsStatus(activity, accepted ? 1 : 2);
        if (listener != null) {
            if (accepted) {
                listener.onConsentAccepted();
            } else {
                listener.onConsentDeclined();
            }
        }
    }

    /**
     * Consent to store information on the device (purpose 1) and to personalized ads (purposes
     * 3 and 4).
     */
    public boolean hasPersonalizedConsent() {
        return hasPurposes(1, 3, 4);
    }

    /**
     * Consent to store information on the device (purpose 1) and to basic ads (purpose 2).
     */
    public boolean hasAdsConsent() {
        return hasPurposes(1, 2);
    }

    private boolean hasPurposes(int... purposes) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key gives the empty string, so every purpose then fails.
        String consents = preferences.getString(TCF_PURPOSE_CONSENTS, "");
        for (int purpose : purposes) {
            // Purpose n is the character at index n-1, and the length check comes first so a short
            // string returns false instead of throwing. Example: "11" asked for purposes 1, 3 and
            // 4 fails at 3, since length 2 < 3.
            if (consents.length() < purpose || consents.charAt(purpose - 1) != '1') {
                return false;
            }
        }
        return true;
    }
}
