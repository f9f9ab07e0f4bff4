// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump): no consent
// server, written from the app's callers. Why a consent request or form failed.
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
