// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): listener of banner and
// AdLoader loads. In this stand-in only onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's, there is no onAdLoaded, onAdOpened or onAdClosed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
