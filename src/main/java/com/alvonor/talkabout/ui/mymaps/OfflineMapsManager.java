/*
 * Manages Mapbox offline regions that mirror offline-map rows in the local database, linking the
 * two through a UUID stored as JSON in each region's metadata. A download normalises the stored
 * corners, marks the related chat as downloading, and saves both rows. It then builds a
 * tile-pyramid definition, creates the region, activates it and deactivates every other active
 * region. The observer writes progress back to the database, sets the chat status on completion or
 * error, and then finds the next map to download, activates its region and broadcasts its UUID so
 * the list screen can update. Deleting a map removes the row first and then every region carrying
 * the same UUID. Network data can also be turned into a new unsaved row.
 */
package com.alvonor.talkabout.ui.mymaps;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NotificationUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMapsManager {
    private static final String TAG = "OfflineMapsManager";
    private static final String JSON_FIELD_REGION_UUID = "FIELD_REGION_UUID";
    private static final String JSON_CHARSET = "UTF-8";
    /**
     * These static fields are shared by every caller; each call to get replaces mContext, and
     * mOfflineManager is created only once.
     */
    private static OfflineMapsManager mOfflineMapManager;
    private static OfflineManager mOfflineManager;
    private static Context mContext;

    public static OfflineMapsManager get(Context context) {
        // Stores the application context rather than the caller's, so the static field does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
        if (mOfflineMapManager == null) {
            mOfflineMapManager = new OfflineMapsManager();
        }
        init();
        return mOfflineMapManager;
    }

    private static void init() {
        if(null == mOfflineManager) {
            mOfflineManager = OfflineManager.getInstance(mContext);
        }
    }

    /**
     * 设置离线pack的metadata，metadata用于定义名称，下载时间等
     * @param uuid 对应数据库的uuid
     * @return byte数组
     */
    public byte[] setMetadata(String uuid) {
        byte[] metadata;
        try {
            JSONObject json = new JSONObject();
            json.put(JSON_FIELD_REGION_UUID, uuid);
            String json_string = json.toString();
            // Produces UTF-8 bytes of a one-field JSON object mapping FIELD_REGION_UUID to the
            // given UUID. This is the same key and charset that the readers in this package parse,
            // and the method returns null if encoding fails.
            metadata = json_string.getBytes(JSON_CHARSET);
        } catch (Exception exception) {
            Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
            metadata = null;
        }
        return metadata;
    }

    /** 定义下载的离线地图样本 */
    public OfflineTilePyramidRegionDefinition defineOfflineRegion(DBOfflineMap offlineMap) {
        //计算交点的坐标
        double topleftlat = offlineMap.getTopleftlat().intValue()/100000.0;
        double topleftlng = offlineMap.getTopleftlng().intValue()/100000.0;
        LatLng lefttopLatLng = new LatLng(topleftlat, topleftlng);
        double bottomrightlat = offlineMap.getBottomrightlat().intValue()/100000.0;
        double bottomrightlng = offlineMap.getBottomrightlng().intValue()/100000.0;
        LatLng rightbottomLatLng = new LatLng(bottomrightlat, bottomrightlng);

        // The SDK takes the bounds as north, east, south, west.
        final LatLngBounds latLngBounds = LatLngBounds.from(lefttopLatLng.getLatitude(),
                rightbottomLatLng.getLongitude(),
                rightbottomLatLng.getLatitude(),
                lefttopLatLng.getLongitude());

        // The style number must be a valid index into MapBoxUtil.MAPSTYLES. The zoom range comes
        // from the row, and the pixel ratio comes from the screen density.
        return new OfflineTilePyramidRegionDefinition(
                MapBoxUtil.MAPSTYLES[offlineMap.getStyle().intValue()],
                latLngBounds,
                offlineMap.getMinzoom().doubleValue(),
                offlineMap.getMaxzoom().doubleValue(),
                mContext.getResources().getDisplayMetrics().density);
    }

    /** 下载离线地图 */
    public void startOfflineDownload(final Context context, final DBOfflineMap offlineMap,
                                     OfflineTilePyramidRegionDefinition offlineRegionDef,
                                     byte[] metaData) {
        // Uses the OfflineManager for the caller's context instead of the shared static instance.
        final OfflineManager offlineManager = OfflineManager.getInstance(context);
        // Create offline region
        offlineManager.createOfflineRegion(offlineRegionDef,
                metaData,
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(final OfflineRegion offlineRegion) {
                        // Monitor the download progress using setObserver
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        OfflineRegion.OfflineRegionObserver observer = new MyOfflineRegionObserver(context, offlineMap);
                        offlineRegion.setObserver(observer);
                        // After creation, lists every region and sets any other region that is
                        // still active to inactive, so only the new region keeps downloading.
                        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                            @Override
                            public void onList(OfflineRegion[] offlineRegions) {
                                if(null != offlineRegions && 1 <= offlineRegions.length) {
                                    OfflineRegion tempOfflineRegion;
                                    for(int i = 0; i < offlineRegions.length; i++) {
                                        tempOfflineRegion = offlineRegions[i];
                                        // Regions are compared by numeric ID, so the newly created
                                        // region is the only one left untouched.
                                        if(tempOfflineRegion.getID() != offlineRegion.getID()) {
                                            final OfflineRegion tmpregion = tempOfflineRegion;
                                            tempOfflineRegion.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                                                @Override
                                                public void onStatus(OfflineRegionStatus offlineRegionStatus) {
                                                    if(offlineRegionStatus.getDownloadState() == OfflineRegion.STATE_ACTIVE) {
                                                        tmpregion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                                                    }
                                                }

                                                @Override
                                                public void onError(String error) {
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onError(String error) {
                                Log.i(TAG, "onError: " + error);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "Error: " + error);
                    }
                });
    }

    /*** 删除offlineregion */
    public void deleteOfflineRegion(final OfflineRegion offlineRegion) {
        // Deletion is asynchronous, and its result is only logged; callers continue without
        // waiting for it.
        offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
            @Override
            public void onDelete() {
                Log.i(TAG, "onDelete: Region deleted");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }


    /*** 删除数据库同时删除本地地图 */
    public void deleteOfflineMap(final DBOfflineMap offlineMap) {
        // The database row is deleted at once, while the region lookup and removal finish later in
        // the callback.
        DBOfflineMapManager.get(mContext).delete(offlineMap);
        OfflineManager.getInstance(mContext).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                // When there are no regions, nothing is deleted. The database row has already been
                // removed above.
                if(1 > offlineRegions.length){
                    return;
                }

                String metadataStr;
                for(OfflineRegion region : offlineRegions){
                    byte[] metadata = region.getMetadata();

                    try {
                        // Decodes the metadata as UTF-8, matching setMetadata, and deletes every
                        // region whose UUID equals the map's, not only the first one.
                        metadataStr = new String(metadata, "UTF-8");
                        JSONObject json = new JSONObject(metadataStr);
                        String uuid = json.getString(JSON_FIELD_REGION_UUID);
                        if(offlineMap.getUUID().equals(uuid)) {
                            deleteOfflineRegion(region);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** 下载离线地图 */
    public void downloadOfflineMap(Context context, DBOfflineMap offlineMap, DBChat chat) {
        // A null map returns before anything is saved, leaving the chat status unchanged.
        if(null == offlineMap)
            return;

        //将数据库数据通过mapbox下载下来
        int topleftlat =  offlineMap.getTopleftlat();
        int bottomrightlat =  offlineMap.getBottomrightlat();
        // Makes sure the top-left corner has the larger latitude by swapping both coordinates of
        // the two corners. For example, top 30 and bottom 40 become top 40 and bottom 30, and the
        // longitudes are swapped with them.
        if(topleftlat < bottomrightlat) {
            int tmp = offlineMap.getTopleftlat();
            offlineMap.setTopleftlat(offlineMap.getBottomrightlat());
            offlineMap.setBottomrightlat(tmp);

            tmp = offlineMap.getTopleftlng();
            offlineMap.setTopleftlng(offlineMap.getBottomrightlng());
            offlineMap.setBottomrightlng(tmp);
        }
        //设置聊天状态为 下载
        chat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADING);
        // The chat must not be null. Its downloading status and the normalised map row are both
        // saved before the region is created.
        DBChatManager.get(context).save(chat);
        DBOfflineMapManager.get(context).save(offlineMap);
        OfflineTilePyramidRegionDefinition offlineRegionDef = defineOfflineRegion(offlineMap);
        byte[] metadata = setMetadata(offlineMap.getUUID());
        // The metadata may be null if encoding failed; it is passed to region creation unchanged.
        startOfflineDownload(context, offlineMap, offlineRegionDef, metadata);
    }

    /** 通过网络结果创建本地离线数据 */
    public DBOfflineMap createOfflineByNetdatas(Map <String, Object> datas, String uuid) {
        // Every key from topleftlat through body is required, and a missing key makes the method
        // return null. Each value must already be an Integer, or a String for body, or the cast
        // throws.
        Object typeobject = datas.get("topleftlat");
        if(null == typeobject) {
            return null;
        }
        int topleftlat = (Integer)typeobject;

        typeobject = datas.get("topleftlng");
        if(null == typeobject) {
            return null;
        }
        int topleftlng = (Integer)typeobject;

        typeobject = datas.get("bottomrightlat");
        if(null == typeobject) {
            return null;
        }
        int bottomrightlat = (Integer)typeobject;

        typeobject = datas.get("bottomrightlng");
        if(null == typeobject) {
            return null;
        }
        int bottomrightlng = (Integer)typeobject;

        typeobject = datas.get("minzoom");
        if(null == typeobject) {
            return null;
        }
        int minzoom = (Integer)typeobject;

        typeobject = datas.get("maxzoom");
        if(null == typeobject) {
            return null;
        }
        int maxzoom = (Integer)typeobject;

        typeobject = datas.get("mapstyle");
        if(null == typeobject) {
            return null;
        }
        int mapstyle = (Integer)typeobject;

        typeobject = datas.get("body");
        if(null == typeobject) {
            return null;
        }
        String name = (String)typeobject;

        // The remaining numeric constructor arguments are zero, and the row is returned without
        // being saved.
        DBOfflineMap offlineMap = new DBOfflineMap(topleftlat
                , topleftlng
                , bottomrightlat
                , bottomrightlng
                , minzoom
                , maxzoom
                , mapstyle
                , 0
                , 0L
                , name
                , 0L
                , uuid);
        return offlineMap;
    }

    /** 离线地图监听 */
    public static class MyOfflineRegionObserver implements OfflineRegion.OfflineRegionObserver{
        private DBOfflineMap mOfflineMap;
        private DBChat mChat;
        private Context context;

        public MyOfflineRegionObserver(Context context, DBOfflineMap offlineMap) {
            this.mOfflineMap = offlineMap;
            // The chat is looked up once, by the map's UUID, when the observer is created, and it
            // may be null.
            mChat = DBChatManager.get(context).queryByUUID(mOfflineMap.getUUID());
            this.context = context;
        }

        @Override
        public void onStatusChanged(OfflineRegionStatus status) {
            // Calculate the download percentage and update the progress bar
            double percentage = status.getRequiredResourceCount() >= 0
                    ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                    0.0;

            // The database is updated only when the whole-number percentage changes, not on every
            // status callback.
            if((int)percentage != mOfflineMap.getPercentage()) {
                Log.i(TAG, "onStatusChanged: percentage " + percentage + " tile " + status.getCompletedTileCount());

                mOfflineMap.setPercentage((int) percentage);
                mOfflineMap.setDownloadedSize(status.getCompletedResourceSize());
                DBOfflineMapManager.get(context).updata(mOfflineMap);
            }

            if (status.isComplete()) {
                // Download complete
                Log.d(TAG, "Region downloaded successfully.");
                // Only chats received from others are marked downloaded.
                if(null != mChat && mChat.getSoutype() == GlobalDBConfig.MESSAGE_TYPE_OTHERS){
                    mChat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED);
                    DBChatManager.get(context).save(mChat);
                }

                //下载结束后下载下一张地图
                DBOfflineMapManager offlineMapManager = DBOfflineMapManager.get(context);
                // When the current region completes, the map returned by queryLastUnDownloadedMap
                // is chosen as the next download; if none is returned, the download sequence stops
                // here.
                final DBOfflineMap nextMap = offlineMapManager.queryLastUnDownloadedMap();
                if (null == nextMap) {
                    return;
                }
                final String nextUUID = nextMap.getUUID();

                //下载下一张离线图
                com.mapbox.mapboxsdk.offline.OfflineManager.getInstance(context).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                    @Override
                    public void onList(OfflineRegion[] offlineRegions) {
                        for (final OfflineRegion offlineRegion : offlineRegions) {
                            byte[] metadata = offlineRegion.getMetadata();

                            String metadataStr = new String(metadata);
                            try {
                                JSONObject json = new JSONObject(metadataStr);
                                String uuid = json.getString(JSON_FIELD_REGION_UUID);
                                // Only the first region whose metadata UUID matches the next map
                                // is used; its UUID is broadcast so the list screen marks that
                                // item active.
                                if(uuid.equals(nextUUID)) {
                                    MethodUtil.sendBroadcast(context, "com.alvonor.talkabout.gen.offlinemapchange", nextUUID);
                                    // Start download with a new observer
                                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                                    // A new observer bound to the next map continues the chain, so
                                    // each completed download starts the following one.
                                    offlineRegion.setObserver(new MyOfflineRegionObserver(context, nextMap));
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }
        }

        @Override
        public void onError(OfflineRegionError error) {
            // If an error occurs, print to logcat
            Log.e(TAG, "onError reason: " + error.getReason());
            Log.e(TAG, "onError message: " + error.getMessage());
            if(null != mChat && mChat.getSoutype() == GlobalDBConfig.MESSAGE_TYPE_OTHERS){
                // Only chats received from others are marked with the download error.
                mChat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR);
                DBChatManager.get(context).save(mChat);
            }
        }

        @Override
        public void mapboxTileCountLimitExceeded(long limit) {
            // When the tile count limit is exceeded, the only actions taken are a log entry and a
            // user notification.
            Log.i(TAG, "AmapboxTileCountLimitExceeded. (limit " + limit + ")");

            // Notify use of Mapbox tile count limit exceed
            NotificationUtil.showLimitationNotification(context);
        }
    }
}
