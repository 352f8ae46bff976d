package com.alvonor.talkabout.gen;

import java.util.List;

/**
 * Entity mapped to table "DBGROUP". groupid is the group's id from the server, not a local row id.
 */
public class DBGroup {
    private Long groupid;
    /** Not-null value; DBGroupDao binds it unchecked. */
    private Long owner;
    private String name;
    /** index into ColorUtil.FRAME_BG */
    private Integer color;
    private String image;
    /** stored as one TEXT column through ListMidsConverter */
    private List<ListMidsConverter.Mids> midslist;
    /**
     * Boolean rather than boolean, so it can be null; unboxing a null from getShowOnMap throws
     * NullPointerException.
     */
    private Boolean showOnMap;

    /**
     * Full constructor used by DBGroupDao.readEntity; argument order must match the column order 0
     * to 6.
     */
    public DBGroup(Long groupid, Long owner, String name, Integer color, String image,
            List<ListMidsConverter.Mids> midslist, Boolean showOnMap) {
        // Stores the arguments as given and checks none of them, owner included.
        this.groupid = groupid;
        this.owner = owner;
        this.name = name;
        this.color = color;
        this.image = image;
        this.midslist = midslist;
        this.showOnMap = showOnMap;
    }

    public Long getGroupid() {
        return groupid;
    }

    public void setGroupid(Long groupid) {
        this.groupid = groupid;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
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
     * Returns the held list itself, so changes made through it change this entity.
     */
    public List<ListMidsConverter.Mids> getMidslist() {
        return midslist;
    }

    public void setMidslist(List<ListMidsConverter.Mids> midslist) {
        // Keeps the given list, not a copy.
        this.midslist = midslist;
    }

    public Boolean getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(Boolean showOnMap) {
        this.showOnMap = showOnMap;
    }
}
