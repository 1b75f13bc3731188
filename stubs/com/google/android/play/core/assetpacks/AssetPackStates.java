// Stand-in for Play Asset Delivery (Play Core, not served): the states of the asked packs, by
// pack name.
package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

public final class AssetPackStates {

    private final Map<String, AssetPackState> mPackStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        mPackStates = Collections.unmodifiableMap(packStates);
    }

    public Map<String, AssetPackState> packStates() {
        return mPackStates;
    }
}
