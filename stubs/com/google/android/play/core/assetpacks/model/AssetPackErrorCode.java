// Stand-in for Play Asset Delivery (Play Core, not served): the error codes the stand-in manager
// reports (PACK_UNAVAILABLE: the source folder has no such pack; INTERNAL_ERROR: copying failed).
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackErrorCode {
    int NO_ERROR = 0;
    int PACK_UNAVAILABLE = -2;
    int INTERNAL_ERROR = -100;
}
