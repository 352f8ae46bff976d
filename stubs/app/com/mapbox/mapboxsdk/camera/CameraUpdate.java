// Stand-in for the map SDK's renderer-backed CameraUpdate: the SDK's native renderer does not load
// on the JVM. An update gives the camera position the map moves to.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
