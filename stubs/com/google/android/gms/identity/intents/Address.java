// Stand-in for Google Play services Identity (play-services-identity, not served): the address
// picker. There is no device account to take an address from, so requestUserAddress answers the
// activity the client was built for: its onActivityResult gets the caller's request code with
// RESULT_CANCELED and no data, posted on the main looper.
package com.google.android.gms.identity.intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Method;

public final class Address {

    private Address() {
    }

    public static void requestUserAddress(GoogleApiClient googleApiClient, UserAddressRequest request, final int requestCode) {
        Context context = googleApiClient.getContext();
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("The GoogleApiClient is not bound to an activity");
        }
        final Activity activity = (Activity) context;
        // The request is never read, so options it would carry, such as which countries the real
        // picker may offer, have no effect here.
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(activity, requestCode, Activity.RESULT_CANCELED));
    }

    /** Activity.onActivityResult is protected, so it is reached by reflection. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
