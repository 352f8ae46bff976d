package com.alvonor.talkabout.model;

/**
 * One row of the conversation list (ShowTalkAdapter): the add-member row, the shout row or a
 * conversation. The id is a Long so that it travels as a long extra.
 */
public class TalkShowItem {
    /**
     * Being a Long, the id can hold null; unboxing a null into a long throws NullPointerException.
     */
    private Long mId;
    private String mMsg;
    /**
     * Also a Long, so it can be null; callers unboxing it hit the same NullPointerException.
     */
    private Long mTime;
    private int mUnreadCount;
    private int mMessageType;
    private boolean mGroupType;
    private boolean mSender;
    private boolean mAddNewMember;
    private boolean mShout;
    private String mImagePath;
    /** index into ColorUtil.FRAME_BG */
    private int mColorIndex;
    private boolean mOnline;
    private String mTalkName;
    /** name of the last message's sender */
    private String mSenderName;

    /**
     * Fourteen positional arguments, with four booleans in a row (groupType, sender, addNewMember,
     * shout); a swap still compiles, so keep the order.
     */
    public TalkShowItem(Long id, String msg, Long time, int unreadCount, int messageType,
            boolean groupType, boolean sender, boolean addNewMember, boolean shout, String imagePath,
            int colorIndex, boolean online, String talkName, String senderName) {
        mId = id;
        mMsg = msg;
        mTime = time;
        mUnreadCount = unreadCount;
        mMessageType = messageType;
        mGroupType = groupType;
        mSender = sender;
        mAddNewMember = addNewMember;
        mShout = shout;
        mImagePath = imagePath;
        mColorIndex = colorIndex;
        mOnline = online;
        mTalkName = talkName;
        mSenderName = senderName;
    }

    public Long getId() {
        return mId;
    }

    public String getMsg() {
        return mMsg;
    }

    public Long getTime() {
        return mTime;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public boolean isGroupType() {
        return mGroupType;
    }

    public boolean isAddNewMember() {
        return mAddNewMember;
    }

    public boolean isShout() {
        return mShout;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public String getTalkName() {
        return mTalkName;
    }

    public String getSenderName() {
        return mSenderName;
    }
}
