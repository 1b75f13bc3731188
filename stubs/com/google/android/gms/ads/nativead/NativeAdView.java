// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): the view that shows a
// native ad. A plain FrameLayout: no ad ever loads here, so the asset setters bind nothing.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
