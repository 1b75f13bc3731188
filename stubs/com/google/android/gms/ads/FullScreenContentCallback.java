// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): callback of a shown
// full-screen ad. No ad ever loads here, so nothing calls it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
