// Stand-in for the map SDK's renderer-backed OfflineRegionError: the SDK's native renderer does not
// load on the JVM. The stand-in's regions fetch nothing and so never fail; the type is what
// OfflineRegion.OfflineRegionObserver.onError takes.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

    private final String mReason;
    private final String mMessage;

    private OfflineRegionError(String reason, String message) {
        mReason = reason;
        mMessage = message;
    }

    public String getReason() {
        return mReason;
    }

    public String getMessage() {
        return mMessage;
    }
}
