// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): the reward handed to
// OnUserEarnedRewardListener. No reward is ever earned here, and the callers read nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
