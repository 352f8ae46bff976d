// Stand-in for the map SDK's renderer-backed MapboxMap: the SDK's native renderer does not load on
// the JVM. It draws nothing; it keeps the markers, polylines, polygons, camera position, style URL
// and marker click listener it is given.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition.Builder()
            .target(new LatLng(0, 0)).zoom(0).build();
    private String mStyleUrl;
    private OnMarkerClickListener mOnMarkerClickListener;

    MapboxMap(MapView mapView) {
        mProjection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    // The app sets the style through both names; both keep the same URL.
    public void setStyle(String style) {
        mStyleUrl = style;
    }

    public void setStyleUrl(String url) {
        mStyleUrl = url;
    }

    // With no frames to draw, the camera takes the end position at once.
    public void animateCamera(CameraUpdate update, int durationMs) {
        mCameraPosition = update.getCameraPosition(this);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition(this);
    }

    /**
     * Package-private here, but public in the SDK.
     */
    CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Places the marker the options hold, so options.getMarker() is this marker. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        mMarkers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }

    /** A copy: callers remove markers while walking it. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        mPolylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
    }

    /** The polyline already holds its changes; the SDK would redraw it, nothing is drawn here. */
    public void updatePolyline(Polyline polyline) {
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = options.getPolygon();
        mPolygons.add(polygon);
        return polygon;
    }

    public void removePolygon(Polygon polygon) {
        mPolygons.remove(polygon);
    }

    /** A copy: callers remove polygons while walking it. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * A tap on the view hits the topmost marker whose icon covers the point; the icon stands
     * centred above the marker's position.
     */
    void onTap(PointF point) {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            Bitmap bitmap = marker.getIcon().getBitmap();
            PointF anchor = mProjection.toScreenLocation(marker.getPosition());
            if (Math.abs(point.x - anchor.x) <= bitmap.getWidth() / 2f
                    && point.y <= anchor.y && point.y >= anchor.y - bitmap.getHeight()) {
                // The listener's result is ignored. In the SDK, false lets the default info window
                // show.
                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
