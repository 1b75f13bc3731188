// Stand-in for Play Asset Delivery (Play Core, not served): a snapshot of one pack's download
// state, as the stand-in manager (see AssetPackManagerFactory) reports it.
package com.google.android.play.core.assetpacks;

/**
 * Unlike the real class, a state carries no pack name; AssetPackStates keys each state by name
 * instead.
 */
public final class AssetPackState {

    private final int mStatus;
    private final int mErrorCode;
    private final long mBytesDownloaded;
    private final long mTotalBytesToDownload;
    private final int mTransferProgressPercentage;

    AssetPackState(int status, int errorCode, long bytesDownloaded, long totalBytesToDownload,
                   int transferProgressPercentage) {
        mStatus = status;
        mErrorCode = errorCode;
        mBytesDownloaded = bytesDownloaded;
        mTotalBytesToDownload = totalBytesToDownload;
        mTransferProgressPercentage = transferProgressPercentage;
    }

    public int status() {
        return mStatus;
    }

    public int errorCode() {
        return mErrorCode;
    }

    public long bytesDownloaded() {
        return mBytesDownloaded;
    }

    public long totalBytesToDownload() {
        return mTotalBytesToDownload;
    }

    public int transferProgressPercentage() {
        return mTransferProgressPercentage;
    }
}
