// Stand-in for the map SDK's renderer-backed Polyline: the SDK's native renderer does not load on
// the JVM. It holds the points, colour and width it is given.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    final List<LatLng> mPoints = new ArrayList<>();
    int mColor;
    float mWidth;

    Polyline() {
    }

    public void setColor(int color) {
        mColor = color;
    }
}
