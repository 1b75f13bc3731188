// Stand-in for the MoPub mediation adapter of the Google Mobile Ads SDK (not served): the class is the
// key of the network extras in an ad request; BundleBuilder builds those extras and really holds the
// privacy icon size. It mediates nothing.
package com.mopub.mobileads.dfp.adapters;

import android.os.Bundle;

public class MoPubAdapter {

    public static class BundleBuilder {

        private int privacyIconSize;

        public BundleBuilder setPrivacyIconSize(int privacyIconSize) {
            this.privacyIconSize = privacyIconSize;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putInt("privacy_icon_size_dp", privacyIconSize);
            return bundle;
        }
    }
}
