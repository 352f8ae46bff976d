package com.alvonor.talkabout.model;

import com.alvonor.talkabout.gen.DBTrack;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;

/**
 * A track drawn on the map: the stored track, its polyline and its head marker.
 */
public class Trackline {
    private DBTrack mDBTrack;
    private PolylineOptions mPolylineOptions;
    /**
     * The only field with a setter: the head marker can be swapped while the track and its
     * polyline stay fixed.
     */
    private MarkerOptions mMarkerOptions;

    /**
     * The option objects are kept by reference, not copied, so later changes made through them
     * show here.
     */
    public Trackline(DBTrack track, PolylineOptions polylineOptions, MarkerOptions markerOptions) {
        mDBTrack = track;
        mPolylineOptions = polylineOptions;
        mMarkerOptions = markerOptions;
    }

    public DBTrack getDBTrack() {
        return mDBTrack;
    }

    public PolylineOptions getPolylineOptions() {
        return mPolylineOptions;
    }

    public MarkerOptions getMarkerOptions() {
        return mMarkerOptions;
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        mMarkerOptions = markerOptions;
    }
}
