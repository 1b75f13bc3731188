// Stand-in for Firebase Remote Config (not served). No server is reached: the config holds only the
// in-app defaults, which setDefaultsAsync really reads from the defaults XML resource
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>). Getters answer like
// Firebase: 0 / 0.0 / "" for a key that is absent or whose value does not convert.
// Nothing hands this class a Context, so it takes the application from
// android.app.ActivityThread.currentApplication() through reflection (as Firebase gets it from its
// own init provider, which this stand-in does not have).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Needs no FirebaseApp; the real getInstance throws IllegalStateException when the default
        // app is not initialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Stored and never read, and the task is complete at once; Firebase applies the interval
        // to later fetches.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults XML with the application's resources. A resource that cannot be read
     * fails the task and leaves the defaults as they were.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try {
            XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
            try {
                String key = null;
                String value = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                        event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        if ("entry".equals(parser.getName())) {
                            key = null;
                            value = null;
                        } else if ("key".equals(parser.getName())) {
                            key = parser.nextText();
                        } else if ("value".equals(parser.getName())) {
                            value = parser.nextText();
                        }
                    } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())
                            && key != null && value != null) {
                        read.put(key, value);
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * There is no server, so nothing is fetched and nothing new is activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    public long getLong(String key) {
        String value = value(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a long: answered like an absent key
            }
        }
        return 0L;
    }

    public double getDouble(String key) {
        String value = value(key);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                // not a double: answered like an absent key
            }
        }
        return 0.0;
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    private static Context currentApplication() throws Exception {
        Object application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        if (application == null) {
            throw new IllegalStateException("no application is running");
        }
        return (Context) application;
    }
}
