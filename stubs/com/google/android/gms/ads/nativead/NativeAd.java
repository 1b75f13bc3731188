// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): a loaded native ad. No
// ad ever loads here (every load answers "no fill"), so there is no implementation.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
