// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): banner sizes. Only the
// smart banner constant is used; its value is opaque.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
