// Stand-in for the map SDK's renderer-backed OfflineRegion: the SDK's native renderer does not load
// on the JVM. Nothing is fetched: while the region is active it counts one zoom level of its tiles
// as done per step on the main thread and reports each step to its observer, until every tile of
// its definition is counted and the region reports complete.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private static final long STEP_DELAY_MS = 200;

    private final OfflineManager mManager;
    private final Handler mHandler;
    private final long mId;
    private final OfflineTilePyramidRegionDefinition mDefinition;
    private final byte[] mMetadata;
    private final long mRequiredTileCount;
    private final Runnable mStep = this::downloadNextZoomLevel;
    private int mDownloadState = STATE_INACTIVE;
    private int mNextZoomLevel;
    private long mCompletedTileCount;
    private OfflineRegionObserver mObserver;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition,
                  byte[] metadata) {
        mManager = manager;
        mHandler = manager.getHandler();
        mId = id;
        mDefinition = definition;
        mMetadata = metadata;
        mRequiredTileCount = definition.getTileCount();
        mNextZoomLevel = definition.getMinZoomLevel();
    }

    public long getID() {
        return mId;
    }

    public byte[] getMetadata() {
        return mMetadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        mObserver = observer;
    }

    public void setDownloadState(int state) {
        mDownloadState = state;
        mHandler.removeCallbacks(mStep);
        if (state == STATE_ACTIVE) {
            mHandler.postDelayed(mStep, STEP_DELAY_MS);
        }
    }

    public void getStatus(final OfflineRegionStatusCallback callback) {
        final OfflineRegionStatus status = getStatus();
        mHandler.post(() -> callback.onStatus(status));
    }

    public void delete(final OfflineRegionDeleteCallback callback) {
        mHandler.removeCallbacks(mStep);
        mManager.removeRegion(this);
        mHandler.post(callback::onDelete);
    }

    private OfflineRegionStatus getStatus() {
        return new OfflineRegionStatus(mDownloadState, mCompletedTileCount, mRequiredTileCount);
    }

    /** A region that is already complete reports so again when it is made active. */
    private void downloadNextZoomLevel() {
        if (mNextZoomLevel <= mDefinition.getMaxZoomLevel()) {
            mCompletedTileCount += mDefinition.getTileCount(mNextZoomLevel);
            mNextZoomLevel++;
        }
        OfflineRegionStatus status = getStatus();
        if (!status.isComplete()) {
            mHandler.postDelayed(mStep, STEP_DELAY_MS);
        }
        if (mObserver != null) {
            mObserver.onStatusChanged(status);
        }
    }

    /**
     * Nothing here ever calls onError or mapboxTileCountLimitExceeded, however many tiles a region
     * has. The SDK calls them when fetching fails or when the region goes past its tile limit.
     */
    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
