// Stand-in for the map SDK's renderer-backed OnMapReadyCallback: the SDK's native renderer does not
// load on the JVM.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
