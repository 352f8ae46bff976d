/*
 * Holds one chat message as a mutable record that DBChatDao maps field by field to a table row:
 * sender and receiver ids, type codes, optional integer coordinates, text, an optional binary
 * payload, a time and a UUID. _id stays null until the DAO inserts the row and writes back the
 * generated key. The DAO unboxes fromid, toid, msgtype, time, soutype and status and binds msg
 * without a null check, so those must be set before an insert or update; the remaining fields may
 * be null.
 */
package com.alvonor.talkabout.gen;

public class DBChat {
    /**
     * Primary key; null means not yet stored, and DBChatDao.updateKeyAfterInsert fills it with the
     * new row id.
     */
    private Long _id;
    private Long fromid;
    private Long toid;
    private Integer msgtype;
    /**
     * Stored as a plain integer in the LAT column, with no scaling done here.
     */
    private Integer lat;
    private Integer lng;
    private Integer msgid;
    private String msg;
    private byte[] data;//缩略图数据
    private Long time;//时间和服务器同步
    private Integer soutype;//聊天消息本质类型，对象类型dbsource，TYPE_CHAT, TYPE_NORMAL, TYPE_LINKEDIN, TYPE_TWITTER, TYPE_FACEBOOK, TYPE_CALENDAR, TYPE_SMS, TYPE_CONTACT.,
    private Integer status;//聊天内容产生的分支0.1.2.3.4
    
    /**
     * Nullable; written only when set and read back as null when the column is NULL.
     */
    private Long relativeIndex;
    /**
     * Looked up by DBChatManager.queryByUUID, which returns only the first matching row.
     */
    private String UUID;
    
    /**
     * Takes every column in table order; DBChatDao.readEntity calls it with values read from a
     * cursor row.
     */
    public DBChat(Long _id, Long fromid, Long toid, Integer msgtype, Integer lat,
            Integer lng, Integer msgid, String msg, byte[] data, Long time,
            Integer soutype, Integer status, Long relativeIndex, String UUID) {
        this._id = _id;
        this.fromid = fromid;
        this.toid = toid;
        this.msgtype = msgtype;
        this.lat = lat;
        this.lng = lng;
        this.msgid = msgid;
        this.msg = msg;
        this.data = data;
        this.time = time;
        this.soutype = soutype;
        this.status = status;
        this.relativeIndex = relativeIndex;
        this.UUID = UUID;
    }

    /**
     * Omits _id so it stays null, and an insert then lets SQLite assign the key.
     */
    public DBChat(Long fromid, Long toid, Integer msgtype, Integer lat,
            Integer lng, Integer msgid, String msg, byte[] data, Long time,
            Integer soutype, Integer status, Long relativeIndex, String uUID) {
		super();
		this.fromid = fromid;
		this.toid = toid;
		this.msgtype = msgtype;
		this.lat = lat;
		this.lng = lng;
		this.msgid = msgid;
		this.msg = msg;
		this.data = data;
		this.time = time;
		this.soutype = soutype;
		this.status = status;
		this.relativeIndex = relativeIndex;
		this.UUID = uUID;
	}

    /**
     * Leaves every field null; the required fields must be set before the entity is stored.
     */
    public DBChat() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getFromid() {
        return fromid;
    }

    public void setFromid(Long fromid) {
        this.fromid = fromid;
    }

    public Long getToid() {
        return toid;
    }

    public void setToid(Long toid) {
        this.toid = toid;
    }

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
    }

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

    public Integer getMsgid() {
        return msgid;
    }

    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the held array itself, so changes to it also change this entity.
     */
    public byte[] getData() {
        return data;
    }
    
    public void setData(byte[] data) {
        this.data = data;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getSoutype() {
        return soutype;
    }

    public void setSoutype(Integer soutype) {
        this.soutype = soutype;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getRelativeIndex() {
        return relativeIndex;
    }

    public void setRelativeIndex(Long relativeIndex) {
        this.relativeIndex = relativeIndex;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
