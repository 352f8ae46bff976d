// Stand-in for the map SDK's renderer-backed OfflineTilePyramidRegionDefinition: the SDK's native
// renderer does not load on the JVM. A region is the Web Mercator tiles (2^z by 2^z at zoom z) that
// cover its bounds at each whole zoom level from minZoom to maxZoom. The style and the pixel ratio
// choose which tiles the SDK would fetch, not how many, so they are not kept.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    private final LatLngBounds mBounds;
    private final double mMinZoom;
    private final double mMaxZoom;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                              double maxZoom, float pixelRatio) {
        mBounds = bounds;
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
    }

    int getMinZoomLevel() {
        return (int) Math.floor(mMinZoom);
    }

    int getMaxZoomLevel() {
        return (int) Math.ceil(mMaxZoom);
    }

    long getTileCount(int zoom) {
        long tiles = 1L << zoom;
        long columns = Math.abs(tileX(mBounds.getLonEast(), tiles) - tileX(mBounds.getLonWest(), tiles)) + 1;
        long rows = Math.abs(tileY(mBounds.getLatSouth(), tiles) - tileY(mBounds.getLatNorth(), tiles)) + 1;
        return columns * rows;
    }

    long getTileCount() {
        long count = 0;
        for (int zoom = getMinZoomLevel(); zoom <= getMaxZoomLevel(); zoom++) {
            count += getTileCount(zoom);
        }
        return count;
    }

    private static long tileX(double longitude, long tiles) {
        return clamp((long) Math.floor((longitude + 180.0) / 360.0 * tiles), tiles);
    }

    private static long tileY(double latitude, long tiles) {
        double radians = Math.toRadians(latitude);
        double y = (1 - Math.log(Math.tan(radians) + 1 / Math.cos(radians)) / Math.PI) / 2;
        return clamp((long) Math.floor(y * tiles), tiles);
    }

    private static long clamp(long tile, long tiles) {
        return Math.max(0, Math.min(tiles - 1, tile));
    }
}
