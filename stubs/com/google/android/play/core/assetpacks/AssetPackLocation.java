// Stand-in for Play Asset Delivery (Play Core, not served): where an installed pack's files are.
// The stand-in installs a pack's files directly under context.getFilesDir()/assetpacks/<pack>,
// so that folder is the assets path.
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {

    private final String mAssetsPath;

    AssetPackLocation(String assetsPath) {
        mAssetsPath = assetsPath;
    }

    public String assetsPath() {
        return mAssetsPath;
    }
}
