// Stand-in for Play Asset Delivery (Play Core, not served): requests and queries asset packs. The
// one implementation (see AssetPackManagerFactory) "downloads" from a folder of this machine.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {

    Task<AssetPackStates> fetch(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    /** Null while the pack is not installed. */
    AssetPackLocation getPackLocation(String packName);
}
