// Stand-in for the map SDK's renderer-backed PolylineOptions: the SDK's native renderer does not
// load on the JVM. The options hold one polyline, which MapboxMap.addPolyline places and
// getPolyline() returns.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Arrays;

public final class PolylineOptions {

    private final Polyline mPolyline = new Polyline();

    public PolylineOptions add(LatLng... points) {
        mPolyline.mPoints.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        mPolyline.mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mPolyline.mWidth = width;
        return this;
    }

    public Polyline getPolyline() {
        return mPolyline;
    }
}
