// Stand-in for the AppLovin SDK (applovin-sdk, not served): privacy settings. There is no AppLovin SDK
// to hand the consent to, so setHasUserConsent does nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
