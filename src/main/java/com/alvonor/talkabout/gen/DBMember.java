package com.alvonor.talkabout.gen;

/**
 * Entity mapped to table "DBMEMBER". userid is the member's id from the server; lat and lng are
 * degrees times 100000; every column is nullable.
 */
public class DBMember {
    private Long userid;
    private String name;
    /** index into ColorUtil.FRAME_BG */
    private Integer color;
    private String image;
    /**
     * Fixed-point degrees: 51.50735° is stored as 5150735. Five decimals survive, and ±180°
     * (18000000) fits an int easily.
     */
    private Integer lat;
    /**
     * Same scale: -0.12776° is stored as -12776.
     */
    private Integer lng;
    private Integer numberType;
    private Boolean showOnMap;
    /** epoch milliseconds of the last position */
    private Long addressUpdateTime;
    private Boolean onLine;

    /**
     * Full constructor used by DBMemberDao.readEntity; argument order must match the column order 0
     * to 9.
     */
    public DBMember(Long userid, String name, Integer color, String image, Integer lat, Integer lng,
            Integer numberType, Boolean showOnMap, Long addressUpdateTime, Boolean onLine) {
        // No argument is checked; any of them may be null.
        this.userid = userid;
        this.name = name;
        this.color = color;
        this.image = image;
        this.lat = lat;
        this.lng = lng;
        this.numberType = numberType;
        this.showOnMap = showOnMap;
        this.addressUpdateTime = addressUpdateTime;
        this.onLine = onLine;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Unboxing a null result into an int throws, so check it first.
     */
    public Integer getLat() {
        return lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLng() {
        return lng;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }

    public Integer getNumberType() {
        return numberType;
    }

    public void setNumberType(Integer numberType) {
        this.numberType = numberType;
    }

    public Boolean getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(Boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public Long getAddressUpdateTime() {
        return addressUpdateTime;
    }

    public void setAddressUpdateTime(Long addressUpdateTime) {
        this.addressUpdateTime = addressUpdateTime;
    }

    public Boolean getOnLine() {
        return onLine;
    }

    public void setOnLine(Boolean onLine) {
        this.onLine = onLine;
    }
}
