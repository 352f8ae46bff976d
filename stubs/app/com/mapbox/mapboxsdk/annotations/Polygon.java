// Stand-in for the map SDK's renderer-backed Polygon: the SDK's native renderer does not load on
// the JVM. It holds the points and colours it is given.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    final List<LatLng> mPoints = new ArrayList<>();
    int mFillColor;
    int mStrokeColor;

    Polygon() {
    }
}
