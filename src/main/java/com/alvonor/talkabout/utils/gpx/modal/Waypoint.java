package com.alvonor.talkabout.utils.gpx.modal;

import java.util.Date;

/**
 * A GPX trkpt: latitude and longitude in degrees, elevation in metres (0 when the file has none)
 * and time (null when the file has none).
 */
public class Waypoint {
    private double mLatitude;
    private double mLongitude;
    private double mElevation;
    private Date mTime;

    public Waypoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getElevation() {
        return mElevation;
    }

    public void setElevation(double elevation) {
        mElevation = elevation;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        mTime = time;
    }
}
