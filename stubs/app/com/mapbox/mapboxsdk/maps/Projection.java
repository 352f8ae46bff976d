// Stand-in for the map SDK's renderer-backed Projection: the SDK's native renderer does not load on
// the JVM. Screen points and coordinates are converted by a plain linear rule: the camera target
// sits at the centre of the view, and one pixel spans the same number of degrees on both axes, as
// in a world 512 pixels wide at zoom 0 that doubles with each zoom level.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double WORLD_PIXELS_AT_ZOOM_0 = 512;

    private final MapboxMap mMapboxMap;
    private final MapView mMapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        mMapboxMap = mapboxMap;
        mMapView = mapView;
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mMapboxMap.getCameraPosition();
        double degreesPerPixel = degreesPerPixel(camera.zoom);
        double longitude = camera.target.getLongitude() + (point.x - mMapView.getWidth() / 2.0) * degreesPerPixel;
        double latitude = camera.target.getLatitude() - (point.y - mMapView.getHeight() / 2.0) * degreesPerPixel;
        return new LatLng(latitude, longitude);
    }

    /**
     * Package-private here, but public in the SDK.
     */
    PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mMapboxMap.getCameraPosition();
        double degreesPerPixel = degreesPerPixel(camera.zoom);
        double x = mMapView.getWidth() / 2.0 + (latLng.getLongitude() - camera.target.getLongitude()) / degreesPerPixel;
        double y = mMapView.getHeight() / 2.0 - (latLng.getLatitude() - camera.target.getLatitude()) / degreesPerPixel;
        return new PointF((float) x, (float) y);
    }

    private static double degreesPerPixel(double zoom) {
        return 360.0 / (WORLD_PIXELS_AT_ZOOM_0 * Math.pow(2, zoom));
    }
}
