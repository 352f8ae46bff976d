package com.alvonor.talkabout.model;

import com.alvonor.talkabout.gen.DBTrack;

/**
 * A track in MyTracksAdapter, with its selection in delete mode.
 */
public class MyTrackItem {
    private DBTrack mTrack;
    /**
     * The tick lives on the item, so a list holding this item sees any change made through
     * setSelected.
     */
    private boolean mSelected;

    public MyTrackItem(DBTrack track, boolean selected) {
        mTrack = track;
        mSelected = selected;
    }

    public DBTrack getTrack() {
        return mTrack;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
