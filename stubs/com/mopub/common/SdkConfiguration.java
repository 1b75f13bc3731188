// Stand-in for the MoPub SDK's start-up configuration (not on this build's classpath): built from the
// ad unit id; MoPub.initializeSdk loads nothing, so the id is not kept.
package com.mopub.common;

public class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
