// Stand-in for Google Play Billing Library 3.x (not served): receives the outcome of
// launchBillingFlow. The stand-in answers USER_CANCELED with no purchase unless a test recorded a
// purchase of that SKU (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
