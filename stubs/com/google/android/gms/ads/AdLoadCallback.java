// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): base of the load callbacks
// of full-screen ads. In this stand-in only onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
