// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): called when the user
// earns the reward of a rewarded ad. No rewarded ad ever loads here, so nothing calls it.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
