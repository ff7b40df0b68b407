// Stand-in for Google Play Billing's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int code;
        private String message = "";

        public Builder setResponseCode(int responseCode) {
            code = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            message = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult out = new BillingResult();
            out.responseCode = code;
            out.debugMessage = message;
            return out;
        }
    }
}
