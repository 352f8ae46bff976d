// Stand-in for the map SDK's renderer-backed OfflineRegionStatus: the SDK's native renderer does
// not load on the JVM. Every resource of a region is one of its tiles.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    private final int mDownloadState;
    private final long mCompletedResourceCount;
    private final long mRequiredResourceCount;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount) {
        mDownloadState = downloadState;
        mCompletedResourceCount = completedResourceCount;
        mRequiredResourceCount = requiredResourceCount;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public long getCompletedResourceCount() {
        return mCompletedResourceCount;
    }

    public long getCompletedTileCount() {
        return mCompletedResourceCount;
    }

    /** No tile is fetched or stored, so no bytes are. */
    public long getCompletedResourceSize() {
        return 0;
    }

    public long getRequiredResourceCount() {
        return mRequiredResourceCount;
    }

    public boolean isComplete() {
        return mCompletedResourceCount >= mRequiredResourceCount;
    }
}
