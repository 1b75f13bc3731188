// Stand-in for Google Play Billing Library 3.x (not served): connection callbacks. The stand-in
// BillingClient answers startConnection with onBillingSetupFinished(OK).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
