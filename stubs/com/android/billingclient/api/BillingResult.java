// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers. The outcome of one billing call: a response code and a message.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    /**
     * Null becomes an empty message; the real BillingResult returns it through getDebugMessage(),
     * which this stub lacks, so here it shows only in toString().
     */
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** One of {@link BillingClient.BillingResponseCode}. */
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{code=" + responseCode + ", message=" + debugMessage + "}";
    }

    public static final class Builder {

        private int responseCode = BillingClient.BillingResponseCode.OK;
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
