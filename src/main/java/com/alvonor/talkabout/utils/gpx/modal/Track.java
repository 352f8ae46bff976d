package com.alvonor.talkabout.utils.gpx.modal;

import java.util.ArrayList;

/**
 * A GPX trk: a name and its segments in order.
 */
public class Track {
    private String mName;
    private ArrayList<TrackSegment> mTrackSegments = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<TrackSegment> getTrackSegments() {
        return mTrackSegments;
    }

    public void addTrackSegment(TrackSegment trackSegment) {
        mTrackSegments.add(trackSegment);
    }
}
