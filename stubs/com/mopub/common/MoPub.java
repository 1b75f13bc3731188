// Stand-in for the MoPub SDK (not on this build's classpath): initializeSdk loads nothing and only
// records that the SDK was initialized, then tells the listener, if any.
package com.mopub.common;

import android.content.Context;

public class MoPub {

    private static volatile boolean sdkInitialized;

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        sdkInitialized = true;
        if (sdkInitializationListener != null) {
            sdkInitializationListener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }
}
