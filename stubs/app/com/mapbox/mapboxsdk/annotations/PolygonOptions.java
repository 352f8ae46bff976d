// Stand-in for the map SDK's renderer-backed PolygonOptions: the SDK's native renderer does not
// load on the JVM. The options hold one polygon, which MapboxMap.addPolygon places.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolygonOptions {

    private final Polygon mPolygon = new Polygon();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPolygon.mPoints.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mPolygon.mFillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mPolygon.mStrokeColor = color;
        return this;
    }

    public Polygon getPolygon() {
        return mPolygon;
    }
}
