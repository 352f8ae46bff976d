// Stand-in for the map SDK's renderer-backed MarkerOptions: the SDK's native renderer does not load
// on the JVM. The options hold one marker: MapboxMap.addMarker places it and getMarker() returns
// it, so the app's removeMarker(options.getMarker()) removes the marker that was placed. The app
// builds markers with both title()/snippet()/icon() and setTitle()/setSnippet()/setIcon(); both
// forms set the same marker and chain.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private final Marker mMarker = new Marker();

    public MarkerOptions position(LatLng position) {
        mMarker.mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mMarker.mTitle = title;
        return this;
    }

    public MarkerOptions setTitle(String title) {
        return title(title);
    }

    public MarkerOptions snippet(String snippet) {
        mMarker.mSnippet = snippet;
        return this;
    }

    public MarkerOptions setSnippet(String snippet) {
        return snippet(snippet);
    }

    public MarkerOptions icon(Icon icon) {
        mMarker.mIcon = icon;
        return this;
    }

    public MarkerOptions setIcon(Icon icon) {
        return icon(icon);
    }

    public LatLng getPosition() {
        return mMarker.getPosition();
    }

    /**
     * A marker with no position is returned here as is; the SDK throws
     * InvalidMarkerPositionException instead.
     */
    public Marker getMarker() {
        return mMarker;
    }
}
