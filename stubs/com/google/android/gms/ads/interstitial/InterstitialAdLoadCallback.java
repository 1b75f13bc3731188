// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): load callback of
// interstitial ads. Only onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
