// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served): debug settings of a consent
// request. There is no consent server to test against, so the settings are taken and not kept.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setForceTesting(boolean forceTesting) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
