package com.alvonor.talkabout.gen;

/**
 * Entity mapped to table "DBLOCATION": one point of a track. UUID is the owning track's UUID
 * (DBTrack.UUID); time is epoch milliseconds.
 */
public class DBLocation {
    private Long _id;
    private String UUID;
    /**
     * Longitude comes before latitude here and in both constructors. Since both are double,
     * swapped arguments still compile.
     */
    private double longitude;
    private double latitude;
    private double altitude;
    /** Not-null value; DBLocationDao binds it unchecked. */
    private Long time;

    /**
     * Full constructor used by DBLocationDao.readEntity; argument order must match the column order
     * 0 to 5 (longitude before latitude).
     */
    public DBLocation(Long _id, String UUID, double longitude, double latitude, double altitude, Long time) {
        this._id = _id;
        this.UUID = UUID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.time = time;
    }

    /**
     * Leaves _id null, so an insert lets the database assign the key.
     */
    public DBLocation(String UUID, double longitude, double latitude, double altitude, Long time) {
        this.UUID = UUID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.time = time;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
