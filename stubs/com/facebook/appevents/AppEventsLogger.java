// Stand-in for the Facebook SDK's app-event logger. facebook-core is served, but it starts only
// through its init provider, which Robolectric does not run, and it reports to Facebook's servers,
// which can't be had here. activateApp only records that the app was activated.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static boolean sActivated;

    public static void activateApp(Application application) {
        sActivated = true;
    }

    public static boolean isActivated() {
        return sActivated;
    }
}
