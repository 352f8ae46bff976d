// Stand-in for the map SDK's LatLngBounds, part of the renderer-backed SDK whose native renderer
// does not load on the JVM.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

    private final double mLatNorth;
    private final double mLonWest;
    private final double mLatSouth;
    private final double mLonEast;

    private LatLngBounds(double latNorth, double lonWest, double latSouth, double lonEast) {
        mLatNorth = latNorth;
        mLonWest = lonWest;
        mLatSouth = latSouth;
        mLonEast = lonEast;
    }

    /**
     * The edges in the SDK's order: north, east, south, west.
     */
    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonWest, latSouth, lonEast);
    }

    public double getLatNorth() {
        return mLatNorth;
    }

    public double getLonWest() {
        return mLonWest;
    }

    public double getLatSouth() {
        return mLatSouth;
    }

    public double getLonEast() {
        return mLonEast;
    }
}
