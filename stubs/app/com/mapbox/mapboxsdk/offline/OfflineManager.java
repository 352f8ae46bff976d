// Stand-in for the map SDK's renderer-backed OfflineManager: the SDK's native renderer does not
// load on the JVM. Regions are kept in this process's memory (a new application starts with none),
// and the callbacks come later on the main thread, as from the SDK.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    private static OfflineManager mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> mRegions = new ArrayList<>();
    private long mNextId = 1;

    private OfflineManager(Context context) {
        mContext = context;
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Unlike the SDK, which keeps its first instance, a new application context gets a fresh
        // manager with no regions.
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new OfflineManager(appContext);
        }
        return mInstance;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        mHandler.post(() -> callback.onList(mRegions.toArray(new OfflineRegion[0])));
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, mNextId++, definition, metadata);
        mRegions.add(region);
        mHandler.post(() -> callback.onCreate(region));
    }

    Handler getHandler() {
        return mHandler;
    }

    void removeRegion(OfflineRegion region) {
        mRegions.remove(region);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }
}
