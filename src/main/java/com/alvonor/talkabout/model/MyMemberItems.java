package com.alvonor.talkabout.model;

/**
 * A tile of MyMembersAdapter: the add-member tile, the add-group tile, a group or a member.
 */
public class MyMemberItems {
    /** the group or member id; 0 for the add tiles */
    private long mId;
    private boolean mAddMember;
    private boolean mAddGroup;
    private boolean mGroup;
    private String mImgPath;
    /** index into ColorUtil.FRAME_BG */
    private int mColor;
    private String mName;
    private boolean mOnline;
    /**
     * Not a constructor argument, so every tile starts unselected; only setSelect changes it.
     */
    private boolean mSelect;

    /**
     * The three kind flags are stored as given; nothing here checks that at most one of addMember,
     * addGroup and group is set.
     */
    public MyMemberItems(long id, String imgPath, String name, int color, boolean online, boolean group,
            boolean addMember, boolean addGroup) {
        mId = id;
        mImgPath = imgPath;
        mName = name;
        mColor = color;
        mOnline = online;
        mGroup = group;
        mAddMember = addMember;
        mAddGroup = addGroup;
    }

    public long getId() {
        return mId;
    }

    public boolean isAddMember() {
        return mAddMember;
    }

    public boolean isAddGroup() {
        return mAddGroup;
    }

    public boolean isGroup() {
        return mGroup;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public int getColor() {
        return mColor;
    }

    public String getName() {
        return mName;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
