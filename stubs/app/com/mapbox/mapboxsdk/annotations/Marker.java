// Stand-in for the map SDK's renderer-backed Marker: the SDK's native renderer does not load on the
// JVM. It holds what its MarkerOptions give it.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    LatLng mPosition;
    String mTitle;
    String mSnippet;
    Icon mIcon;

    Marker() {
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Icon getIcon() {
        return mIcon;
    }
}
