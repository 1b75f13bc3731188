// Stand-in for the Facebook SDK's app-event logger. facebook-core is served, but it starts only
// through its init provider, which Robolectric does not run, and it reports to Facebook's servers,
// which can't be had here. activateApp has nothing to report to.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
