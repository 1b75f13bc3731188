// Stand-in for Google Play Billing Library 3.x (not served; only 4.0.0 is, which lacks getSku()):
// the result of a billing call, a response code (BillingClient.BillingResponseCode) and a debug
// message. Built only by the stand-in BillingClient.
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    /**
     * Built directly by this stub's client; the library builds results through
     * BillingResult.newBuilder().
     */
    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + ", debugMessage=" + mDebugMessage + "}";
    }
}
