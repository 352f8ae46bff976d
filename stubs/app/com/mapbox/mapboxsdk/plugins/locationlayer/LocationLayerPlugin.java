// Stand-in for the map SDK's renderer-backed location layer plugin: the SDK's native renderer does
// not load on the JVM. Nothing is drawn and no location is followed; the plugin keeps the style,
// render mode and last location it is given. It is a lifecycle observer, as the app adds it to the
// fragment's lifecycle.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.arch.lifecycle.LifecycleObserver;
import android.location.Location;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationLayerPlugin implements LifecycleObserver {

    private int mStyleRes;
    private int mRenderMode;
    private Location mLastLocation;

    /**
     * All three arguments are ignored, where the SDK's plugin draws with them.
     */
    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
    }

    public void applyStyle(int styleRes) {
        mStyleRes = styleRes;
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    public void forceLocationUpdate(Location location) {
        mLastLocation = location;
    }
}
