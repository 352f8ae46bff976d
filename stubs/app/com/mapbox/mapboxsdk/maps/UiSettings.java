// Stand-in for the map SDK's renderer-backed UiSettings: the SDK's native renderer does not load on
// the JVM. It keeps the gesture and compass settings it is given.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean mRotateGesturesEnabled = true;
    private boolean mCompassEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        mRotateGesturesEnabled = rotateGesturesEnabled;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        mCompassEnabled = compassEnabled;
    }
}
