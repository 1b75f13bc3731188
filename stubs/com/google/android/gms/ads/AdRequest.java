// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): an ad request. The builder
// takes the keyword and network extras the callers set; no request is ever sent, so they are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The load succeeded but no ad was available; every load here ends with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
