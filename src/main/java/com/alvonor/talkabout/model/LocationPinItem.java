package com.alvonor.talkabout.model;

import com.alvonor.talkabout.gen.DBWaypoint;

/**
 * A saved location in LocationPinAdapter, with its selection in delete mode.
 */
public class LocationPinItem {
    /**
     * Held by reference, so edits to the waypoint through this item change the same DBWaypoint.
     */
    private DBWaypoint mWaypoint;
    private boolean mSelected;

    public LocationPinItem(DBWaypoint waypoint, boolean selected) {
        mWaypoint = waypoint;
        mSelected = selected;
    }

    public DBWaypoint getWaypoint() {
        return mWaypoint;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
