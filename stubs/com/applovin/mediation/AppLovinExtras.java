// Stand-in for the AppLovin mediation adapter of the Google Mobile Ads SDK (not served): builds the
// network extras bundle for ApplovinAdapter. The bundle really holds the mute setting.
package com.applovin.mediation;

import android.os.Bundle;

public class AppLovinExtras {

    private AppLovinExtras() {
    }

    public static class Builder {

        private boolean muteAudio;

        public Builder setMuteAudio(boolean muteAudio) {
            this.muteAudio = muteAudio;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("mute_audio", muteAudio);
            return bundle;
        }
    }
}
