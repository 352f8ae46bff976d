package com.alvonor.talkabout.model;

/**
 * A track offered in the chat's attach panel (AttachTrackAdapter); the thumbnail path is filled in
 * once the static map image exists.
 */
public class TrackMesssageItem {
    private String mUUID;
    /** index into ColorUtil.FRAME_BG */
    private int mColor;
    private String mName;
    /**
     * May be null or stale until the static map image exists; setThumbnailPath sets it then, so
     * readers handle a missing path.
     */
    private String mThumbnailPath;

    public TrackMesssageItem(String uuid, int color, String name, String thumbnailPath) {
        mUUID = uuid;
        mColor = color;
        mName = name;
        mThumbnailPath = thumbnailPath;
    }

    public String getUUID() {
        return mUUID;
    }

    public int getColor() {
        return mColor;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }
}
