/*
 * Keeps one shared FirebaseAnalytics instance with collection enabled. Whichever of onCreate or
 * onCreateApplication runs first creates it, and later calls keep that instance. Both track
 * methods log a VIEW_ITEM event with a string bundle. Until the instance exists, or if creating it
 * threw, they log nothing. The activity lifecycle hooks have empty bodies.
 */
package ch.swift.engine.utility;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsWrapper {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void onCreate(AActivity activity) {
        try {
            // The first caller's context wins; later activities reuse the stored instance.
            if (mFirebaseAnalytics != null) return;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCreateApplication(Application application) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
        } catch (Exception e) {
            // The exception is printed and the field stays null, so track calls log nothing.
            e.printStackTrace();
        }
    }

    public static void onPause(AActivity activity) {
    }

    public static void onResume(AActivity activity) {
    }

    public static void onDestroy(AActivity activity) {
    }

    public static void activityStop(AActivity activity) {
    }

    public static void activityStart(AActivity activity) {
    }

    /**
     * Logs the name under the bundle key "track".
     */
    public static void track(String name) {
        new HashMap<>().put("TRACK", name);
        Bundle bundle = new Bundle();
        bundle.putString("track", name);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }

    public static void track(String name, Props props) {

        // The raw iterator runs over the Props map directly, not a copy.
        Iterator it = props.mHashMap.entrySet().iterator();

        Bundle bundle = new Bundle();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // Keys and values must be Strings, or the cast throws ClassCastException.
            bundle.putString((String) pair.getKey(), (String) pair.getValue());
            // Each entry is removed from props once copied, so the caller's Props is empty
            // afterwards.
            it.remove();
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }
}
