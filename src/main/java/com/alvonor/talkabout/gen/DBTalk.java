package com.alvonor.talkabout.gen;

/**
 * Entity mapped to table "DBTALK": one row per conversation. id is the peer member id, the group
 * id, or 0 for shout.
 */
public class DBTalk {
    /**
     * 0 is taken by shout, so a member or group id stored here must not be 0.
     */
    private Long id;
    /** last message */
    private String msg;
    /** time of the last message, epoch milliseconds */
    private Long time;
    /**
     * Primitive, unlike the Long and String fields, so these always hold a value and are never
     * null.
     */
    private int unreadCount;
    private int messageType;
    private boolean isGroupType;
    private boolean isSender;
    private Long lastSenderId;

    /**
     * Full constructor used by DBTalkDao.readEntity; argument order must match the column order 0
     * to 7.
     */
    public DBTalk(Long id, String msg, Long time, int unreadCount, int messageType,
            boolean isGroupType, boolean isSender, Long lastSenderId) {
        this.id = id;
        this.msg = msg;
        this.time = time;
        this.unreadCount = unreadCount;
        this.messageType = messageType;
        this.isGroupType = isGroupType;
        this.isSender = isSender;
        this.lastSenderId = lastSenderId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean getIsGroupType() {
        return isGroupType;
    }

    public void setIsGroupType(boolean isGroupType) {
        this.isGroupType = isGroupType;
    }

    public boolean getIsSender() {
        return isSender;
    }

    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public Long getLastSenderId() {
        return lastSenderId;
    }

    public void setLastSenderId(Long lastSenderId) {
        this.lastSenderId = lastSenderId;
    }
}
