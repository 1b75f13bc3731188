// Stand-in for the MoPub SDK (an ad SDK, whose servers can't be had): initializeSdk loads nothing
// and tells the listener, if any, that it is done.
package com.mopub.common;

import android.content.Context;

public class MoPub {

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        if (sdkInitializationListener != null) {
            // Called at once on the caller's thread; the real SDK calls back later, after its
            // initialization.
            sdkInitializationListener.onInitializationFinished();
        }
    }
}
