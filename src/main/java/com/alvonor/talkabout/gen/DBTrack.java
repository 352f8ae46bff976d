package com.alvonor.talkabout.gen;

import java.io.Serializable;

/**
 * Entity mapped to table "DBTRACK": one recorded or received track. Its points are DBLocation rows
 * with the same UUID, and its GPX file is named UUID + ".gpx".
 */
public class DBTrack implements Serializable {

    /**
     * Fixed so that a serialized track still reads back after compatible field changes. Change it
     * only when a change breaks compatibility.
     */
    private static final long serialVersionUID = 4627153894211683702L;

    private Long _id;
    /** Not-null value; DBTrackDao binds it unchecked. */
    private String name;
    /** metres */
    private Double distance;
    /** minutes */
    private Double duration;
    /** metres per hour */
    private Double speed;
    /** total ascent, metres */
    private Double elevation;
    private String UUID;
    /** index into ColorUtil.FRAME_BG */
    private int color;
    /** drawn on the map */
    private boolean isShow;

    /**
     * Full constructor used by DBTrackDao.readEntity; argument order must match the column order 0
     * to 8.
     */
    public DBTrack(Long _id, String name, Double distance, Double duration, Double speed,
            Double elevation, String UUID, int color, boolean isShow) {
        // Stores everything as given; name is not checked for null here.
        this._id = _id;
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.speed = speed;
        this.elevation = elevation;
        this.UUID = UUID;
        this.color = color;
        this.isShow = isShow;
    }

    /**
     * Leaves _id null, so an insert lets the database assign the key.
     */
    public DBTrack(String name, Double distance, Double duration, Double speed,
            Double elevation, String UUID, int color, boolean isShow) {
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.speed = speed;
        this.elevation = elevation;
        this.UUID = UUID;
        this.color = color;
        this.isShow = isShow;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * In minutes, not milliseconds: a track of an hour and a half holds 90.0.
     */
    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    /**
     * In metres per hour: 5000 m over 120 minutes gives 5000 / (120 / 60) = 2500.
     */
    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public String getUUID() {
        return UUID;
    }

    /**
     * The UUID ties the DBLocation points and the GPX file to this track. A new value points at
     * other rows and another file.
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
