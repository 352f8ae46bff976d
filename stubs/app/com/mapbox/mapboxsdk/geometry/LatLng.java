// Stand-in for the map SDK's LatLng, part of the renderer-backed SDK whose native renderer does not
// load on the JVM.
package com.mapbox.mapboxsdk.geometry;

/**
 * There is no equals here, so equal coordinates do not make equal objects, unlike the SDK's
 * LatLng.
 */
public class LatLng {

    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
