package com.alvonor.talkabout.model;

/**
 * A group or a member that can be selected (GroupAndMemberAdapter, ViewMemberAdapter).
 */
public class GroupAndMemberItem {
    private long mId;
    private String mImgPath;
    private String mName;
    /** index into ColorUtil.FRAME_BG */
    private int mColor;
    private boolean mOnline;
    private boolean mGroup;
    /**
     * The only field with a setter. Selection changes in place, and everything else needs a new
     * item.
     */
    private boolean mSelected;

    public GroupAndMemberItem(long id, String imgPath, String name, int color, boolean online,
            boolean isGroup, boolean selected) {
        mId = id;
        mImgPath = imgPath;
        mName = name;
        mColor = color;
        mOnline = online;
        mGroup = isGroup;
        mSelected = selected;
    }

    public long getId() {
        return mId;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public String getName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public boolean isGroup() {
        return mGroup;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
