// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump): no consent
// server, written from the app's callers. A consent form; only its dismissal listener is
// needed here, as no form is ever shown.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form completed without error. */
        void onConsentFormDismissed(FormError formError);
    }
}
