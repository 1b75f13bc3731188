// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): load callback of rewarded
// ads. Only onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
