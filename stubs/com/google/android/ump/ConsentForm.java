// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served): a loaded consent form.
// loadConsentForm always fails here, so no form ever exists.
package com.google.android.ump;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
