// Stand-in for Play Asset Delivery (Play Core, not served): hands out the local asset pack
// manager (LocalAssetPackManager), which takes packs from the folder named by the system property
// "assetpacks.dir" (one subfolder per pack) and installs them into
// context.getFilesDir()/assetpacks/<pack>.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {

    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new LocalAssetPackManager(context);
    }
}
