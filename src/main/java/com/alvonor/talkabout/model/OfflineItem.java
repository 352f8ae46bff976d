package com.alvonor.talkabout.model;

import com.alvonor.talkabout.gen.DBOfflineMap;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

/**
 * An offline map row (OfflineMapsAdapter): the stored map, its region once listed, its download
 * status (-1 loading, 0 stopped, 1 downloading) and whether it is marked for deletion.
 */
public class OfflineItem {
    private String mUUID;
    private DBOfflineMap mOfflineMap;
    /**
     * Null until the region has been listed; setOfflineRegion fills it in later.
     */
    private OfflineRegion mOfflineRegion;
    /**
     * Meant to be -1, 0 or 1 as the class comment lists; the setter takes any int.
     */
    private int mOfflineStatus;
    /**
     * Only marks the row; deleting the map itself is left to whoever reads this flag.
     */
    private boolean mWillDelete;

    public OfflineItem(String uuid, DBOfflineMap offlineMap, OfflineRegion offlineRegion, int offlineStatus,
            boolean willDelete) {
        mUUID = uuid;
        mOfflineMap = offlineMap;
        mOfflineRegion = offlineRegion;
        mOfflineStatus = offlineStatus;
        mWillDelete = willDelete;
    }

    public String getUUID() {
        return mUUID;
    }

    public DBOfflineMap getOfflineMap() {
        return mOfflineMap;
    }

    public OfflineRegion getOfflineRegion() {
        return mOfflineRegion;
    }

    public void setOfflineRegion(OfflineRegion offlineRegion) {
        mOfflineRegion = offlineRegion;
    }

    public int getOfflineStatus() {
        return mOfflineStatus;
    }

    public void setOfflineStatus(int offlineStatus) {
        mOfflineStatus = offlineStatus;
    }

    public boolean isWillDelete() {
        return mWillDelete;
    }

    public void setWillDelete(boolean willDelete) {
        mWillDelete = willDelete;
    }
}
