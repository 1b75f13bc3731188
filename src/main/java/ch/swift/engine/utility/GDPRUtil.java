package ch.swift.engine.utility;

import android.app.Application;

import ch.swift.engine.utility.settings.Settings;

import com.applovin.sdk.AppLovinPrivacySettings;

/**
 * Applies the user's stored ad consent (Settings.gdprMopub) to the ad SDKs. Without a stored
 * consent the SDKs are told that there is none.
 */
public class GDPRUtil {

    private static GDPRUtil sInstance;

    private final Application mApplication;

    private GDPRUtil(Application application) {
        mApplication = application;
    }

    public static synchronized GDPRUtil getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new GDPRUtil(application);
        }
        return sInstance;
    }

    public void enforceAll() {
        boolean consent = Boolean.TRUE.equals(Settings.gdprMopub.get());
        AppLovinPrivacySettings.setHasUserConsent(consent, mApplication);
    }
}
