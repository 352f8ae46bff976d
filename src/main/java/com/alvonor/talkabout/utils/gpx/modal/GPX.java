package com.alvonor.talkabout.utils.gpx.modal;

import java.util.HashSet;

/**
 * A GPX document: its version and its tracks.
 */
public class GPX {
    private String mVersion;
    private HashSet<Track> mTracks = new HashSet<>();

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public HashSet<Track> getTracks() {
        return mTracks;
    }

    public void setTracks(HashSet<Track> tracks) {
        mTracks = tracks;
    }
}
