// Stand-in for the map SDK's renderer-backed MapView: the SDK's native renderer does not load on
// the JVM. A plain FrameLayout that draws no tiles; it hands its MapboxMap to getMapAsync callers
// on the main thread, and a tap on it goes to the map's marker click listener.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MapboxMap mMapboxMap;
    private boolean mDestroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMapboxMap = new MapboxMap(this);
    }

    // The lifecycle calls below start, pause and stop the renderer in the SDK; there is no renderer
    // here, so only onDestroy has work to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** Callbacks not yet delivered are dropped, as the map is gone. */
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Delivers the map later on the main thread, never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(() -> {
            if (!mDestroyed) {
                callback.onMapReady(mMapboxMap);
            }
        });
    }

    public void setStyleUrl(String url) {
        mMapboxMap.setStyleUrl(url);
    }

    /**
     * Only a lifted touch counts, and it counts as a tap at that point. Unlike in the SDK,
     * gestures never pan or zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mMapboxMap.onTap(new PointF(event.getX(), event.getY()));
        }
        return true;
    }
}
