// Stand-in for the map SDK's renderer-backed Mapbox class: the SDK's native renderer does not load
// on the JVM. This keeps the application context that the app reads back through
// getApplicationContext().
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox mInstance;

    private final Context mContext;

    private Mapbox(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context of the given context. The token would authorise tile
     * requests; the stand-in makes none.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new Mapbox(appContext);
        }
        return mInstance;
    }

    public static synchronized Context getApplicationContext() {
        return mInstance.mContext;
    }
}
