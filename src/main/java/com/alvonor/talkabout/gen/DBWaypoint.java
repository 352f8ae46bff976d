/*
 * Holds one DBWAYPOINT row, a name with integer lon and lat, an owner id and a visibility flag,
 * for DBWaypointDao to read and write through the constructors and accessors. It is Serializable,
 * and _id stays null until the row is inserted.
 */
package com.alvonor.talkabout.gen;

import java.io.Serializable;

/** 
 * Entity mapped to table "DBWAYPOINT".
 */
public class DBWaypoint implements Serializable {

    private String name;
    private int lon;
    private int lat;
    private long owner;
    private boolean isShow;

    /**
     * Fixed, so serialized objects still load after changes that keep the class compatible.
     */
    private static final long serialVersionUID = -187378651509242575L;

    /**
     * Used when loading rows; the argument order follows the table columns.
     */
    public DBWaypoint(Long _id, String name, int lon, int lat, long owner, boolean isShow ) {
        this._id = _id;
        this.name = name;
        this.lon = lon;
        this.lat = lat;
        this.owner = owner;
        this.isShow = isShow;
    }

    /**
     * Leaves _id null, so an insert lets SQLite generate the key.
     */
    public DBWaypoint(String name, int lon, int lat, long owner, boolean isShow ) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
        this.owner = owner;
        this.isShow = isShow;
    }

    public DBWaypoint() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    public int getLon() {
        return lon;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Null until the DAO stores the key generated on insert.
     */
    private Long _id;
}
