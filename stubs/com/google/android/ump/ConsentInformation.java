// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served): the consent state of the
// app. The status is UNKNOWN until requestConsentInfoUpdate, which always succeeds with NOT_REQUIRED
// and no form available (see UserMessagingPlatform).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                  OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

    int getConsentStatus();

    boolean isConsentFormAvailable();

    /**
     * The real status set also has OBTAINED, which never arises here.
     */
    interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
