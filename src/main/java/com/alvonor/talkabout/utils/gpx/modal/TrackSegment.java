package com.alvonor.talkabout.utils.gpx.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * A GPX trkseg: its points in order.
 */
public class TrackSegment {
    private List<Waypoint> mWaypoints = new ArrayList<>();

    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    public void setWaypoints(List<Waypoint> waypoints) {
        mWaypoints = waypoints;
    }
}
