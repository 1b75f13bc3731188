// Stand-in for Google Play's licensing library LVL (not served). The licensing server cannot be
// reached and is not rebuilt: checkAccess always answers dontAllow(Policy.NOT_LICENSED), posted
// on the main looper.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always refuses, ignoring the constructor's arguments; real LVL consults the
                // policy and the Play licensing service.
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
