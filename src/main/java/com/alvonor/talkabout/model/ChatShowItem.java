package com.alvonor.talkabout.model;

/**
 * One row of ChatListAdapter: a date header (display type 0) or a message.
 */
public class ChatShowItem {
    private int mDisplayType;
    /** message type (DBChat.msgtype) */
    private int mType;
    private int mMsgID;
    private boolean mGroupOrNot;
    private boolean mIncoming;
    /** the message is done: the wait/retry panel stays hidden */
    private boolean mReceipted;
    /** DBChat.status */
    private int mState;
    private String mSender;
    private String mText;
    private String mSubText;
    /** epoch milliseconds */
    private long mCreateDate;

    /**
     * There are no setters, so a change of state or receipt needs a new item.
     */
    public ChatShowItem(int displayType, int type, int msgID, boolean groupOrNot, boolean incoming,
            boolean receipted, int state, String sender, String text, String subText, long createDate) {
        mDisplayType = displayType;
        mType = type;
        mMsgID = msgID;
        mGroupOrNot = groupOrNot;
        mIncoming = incoming;
        mReceipted = receipted;
        mState = state;
        mSender = sender;
        mText = text;
        mSubText = subText;
        mCreateDate = createDate;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public int getType() {
        return mType;
    }

    public int getMsgID() {
        return mMsgID;
    }

    public boolean getGroupOrNot() {
        return mGroupOrNot;
    }

    public boolean isIncoming() {
        return mIncoming;
    }

    public boolean isReceipted() {
        return mReceipted;
    }

    public int getState() {
        return mState;
    }

    public String getSender() {
        return mSender;
    }

    public String getText() {
        return mText;
    }

    public String getSubText() {
        return mSubText;
    }

    public long getCreateDate() {
        return mCreateDate;
    }
}
