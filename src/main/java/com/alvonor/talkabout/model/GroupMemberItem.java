package com.alvonor.talkabout.model;

import java.io.Serializable;

/**
 * A member in the group pickers; travels between activities as a Serializable list.
 */
public class GroupMemberItem implements Serializable {

    /**
     * Fixed so that a serialized list reads back after compatible field changes. Change it when
     * the fields change incompatibly.
     */
    private static final long serialVersionUID = -2093456710128774512L;

    private long mUserid;
    private String mName;
    /** index into ColorUtil.FRAME_BG */
    private int mColor;
    private String mImage;
    /**
     * The only field with a setter; the selection travels with the serialized list.
     */
    private boolean mSelected;
    private boolean mOnline;

    public GroupMemberItem(long userid, String name, int color, String image, boolean selected, boolean online) {
        mUserid = userid;
        mName = name;
        mColor = color;
        mImage = image;
        mSelected = selected;
        mOnline = online;
    }

    public long getUserid() {
        return mUserid;
    }

    public String getName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    public String getImage() {
        return mImage;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isOnline() {
        return mOnline;
    }
}
