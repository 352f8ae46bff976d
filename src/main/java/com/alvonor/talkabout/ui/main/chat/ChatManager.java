/*
 * Static handlers behind chat message rows. They turn a message's type and status into a display
 * type, a status image and a retry choice, and they carry out taps on attached content. Each
 * handler looks the message up by id in the chat store. It then opens MainActivity with a "type"
 * extra and the data to show, or starts a download or resend through the application object. Taps
 * go through attachMessageOnClickListener to a jump-to-map handler, which falls back to the
 * matching download when the offline map or track is not stored locally. Track downloads first
 * check storage permission and otherwise hand off to the permission dispatcher, which needs the
 * context to be a ChatActivity.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ChatListAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.BluetoothCommunicator;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.ui.main.maps.MyLocationManager;
import com.alvonor.talkabout.ui.mymaps.OfflineMapsManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NumberUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ChatManager {

	private static final String TAG = "ChatManager";

    /**
     * 下载离线地图
     *
     * @param context
     * @param ChatID
     */

    public static void offineMapMessageDownload(Context context, int ChatID) {
        // The looked-up chat is used without a null check, so ChatID must name a stored message.
        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);

        // Any exception raised while decoding the data or preparing the download is printed, and
        // the call then returns without downloading.
        try {
            // The message data is decoded into a map of the offline map's parameters; a null map
            // means there is nothing to download.
            Map<String, Object> map = MethodUtil.byteArray2Map(chat.getData());
            if (map == null) {
                return;
            }

            DBOfflineMap om = null;

            String uuid = chat.getUUID();
            // If a map is already stored under this UUID, it is removed through OfflineMapsManager
            // and its record inserted again. Otherwise a new record is built from the message data
            // under a fresh UUID, and that UUID is set on the chat.
            if(uuid != null){
                om = DBOfflineMapManager.get(context).queryMapByUUID(uuid);
                if(om != null){
                    OfflineMapsManager.get(context).deleteOfflineMap(om);
                    DBOfflineMapManager.get(context).insert(om);
                } else {
                    String UUID = MethodUtil.getUUID();
                    om = OfflineMapsManager.get(context).createOfflineByNetdatas(map, UUID);
                    chat.setUUID(UUID);
                }
            }

            OfflineMapsManager.get(context).downloadOfflineMap(context, om, chat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载离线跳转到地图
     *
     * @param context
     * @param ChatID
     */
    public static void offlineMapMessageJumpToMap(Context context, int ChatID) {
        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);
        // The chat's UUID links it to a stored offline map; when no such map exists, the tap
        // starts the download instead.
        DBOfflineMap om = DBOfflineMapManager.get(context).queryMapByUUID(chat.getUUID());

        if(null == om) {
            offineMapMessageDownload(context, ChatID);
            return;
        }
        // Corners are stored as integers in units of 1e-5 degrees, so 3012345 becomes 30.12345.
        double latitude = om.getTopleftlat()/100000.0;
        double longitude = om.getTopleftlng()/100000.0;
        double latitude2 = om.getBottomrightlat()/100000.0;
        double longitude2 = om.getBottomrightlng()/100000.0;

        // The map view is centered on the midpoint of the two corners; for example, latitudes 30.0
        // and 31.0 give 30.5.
        latitude = (latitude2+latitude)/2;
        longitude = (longitude2+longitude)/2;
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("type", ConstUtil.SHOW_TYPE_OFFLINEMAP);
        mIntent.putExtra("offlinelatitude", latitude);
        mIntent.putExtra("offlinelongitude", longitude);
        mIntent.putExtra("offlinestyle", om.getStyle());
        context.startActivity(mIntent);
    }

    /**
     * 下载轨迹消息
     *
     * @param context
     * @param ChatID
     */
    public static void trackMessageDownload(Context context, int ChatID) {

        // Without storage permission, the dispatcher asks for it and this call ends without
        // starting the download.
        if(!PermissionUtil.hasStoragePermission(context)){
            ChatActivityPermissionsDispatcher.needStoragePermissionWithPermissionCheck((ChatActivity)context);
            return;
        }

        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);
        // The status is saved as downloading before the download starts, so getImageIdByState
        // shows the waiting image for the row meanwhile.
        chat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADING);
        DBChatManager.get(context).save(chat);
        ((TaApplication)context.getApplicationContext()).downloadTrack(chat, chat.getMsg());
    }

    /**
     * 下载轨迹跳转到地图
     *
     * @param context
     * @param ChatID
     */
    public static void trackMessageJumpToMap(Context context, int ChatID) {
        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);
        // A track stored under the chat's UUID means it was already downloaded; otherwise the tap
        // falls back to downloading it.
        DBTrack track = DBTrackManager.get(context).queryByTrackUUID(chat.getUUID());

        if(null != track) {
            // The track is marked visible and saved before MainActivity opens with its UUID.
            track.setIsShow(true);
            DBTrackManager.get(context).update(track);
            Intent mIntent = new Intent(context, MainActivity.class);
            mIntent.putExtra("type", ConstUtil.SHOW_TYPE_TRACK);
            mIntent.putExtra("uuid", track.getUUID());
            context.startActivity(mIntent);
        } else {
            trackMessageDownload(context, ChatID);
        }
    }

    /**
     * 返回到地图并弹出地理围栏
     *
     */
    public static void geoFenceMessageJumpToMap(Context context, int ChatID) {
        // Nothing opens unless a geofence is marked active, which happens when a request is
        // accepted in geoFenceSetOrDenyOnClick.
        boolean active = SPUtils.getKeyGeofenceIsActive(context);
        if(!active){
            Log.i(TAG, "geoFenceMessageJumpToMap: geofence active " + active);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", ConstUtil.SHOW_TYPE_GEOFENCE);
        context.startActivity(intent);
    }


    /**
     * 地理围栏请求
     *
     * @param context
     * @param ChatID
     */

    public static void geoFenceSetOrDenyOnClick(Context context, int ChatID, boolean fromgroup, boolean set) {
        // Accepting stores the sender's fence and activates it. Either way, the chat's new status
        // is saved and a reply goes back to the sender: type 39 when accepting, 40 when denying,
        // both with the same request text.
        final TaApplication taApplication = ((TaApplication)context.getApplicationContext());
        String msgContent = context.getString(R.string.chat_geofence_request);
        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);
        if(set){
            //同意
            chat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_SET);

            byte[] byteData = new byte[0];
            try {
                // ISO-8859-1 maps each char to one byte, so the message string returns the raw
                // 16-byte payload of the sender's fence corners, 4 bytes each: right-bottom lat,
                // right-bottom lng, left-top lat, left-top lng, the order DBGeoFence takes below.
                byteData = chat.getMsg().getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int rightBottomLat = NumberUtil.byteArray2int(byteData, 0);
            int rightBottomLng = NumberUtil.byteArray2int(byteData, 4);
            int leftTopLat = NumberUtil.byteArray2int(byteData, 8);
            int leftTopLng = NumberUtil.byteArray2int(byteData, 12);

            long currentId = SPUtils.getKeyUserId(context);

            // The constructor takes the corners left-top first, the reverse of the payload order.
            DBGeoFence data = new DBGeoFence(currentId, chat.getFromid(), leftTopLat, leftTopLng, rightBottomLat, rightBottomLng);

            // All stored fences are cleared first, so only the newly accepted one remains.
            DBGeoFenceManager.get(context).deleteAll();

            DBGeoFenceManager.get(context).insert(data);

            // The group flag is written on every accept, but the group id only when the request
            // came from a group.
            SPUtils.setKeyGeofenceIsFromGroup(context, fromgroup);
            if (fromgroup) {
                SPUtils.setKeyGeofenceGroupId(context, chat.getToid());
            }
            // The out-of-range status is reset and the fence marked active before the listener is
            // registered.
            SPUtils.setKeyGeofenceOutRangeStatus(context, false);
            SPUtils.setKeyGeofenceIsActive(context, true);

            taApplication.registerGeofenceListener();

        } else {
            //拒绝
            chat.setStatus(GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DENY);
        }

        DBChatManager.get(context).save(chat);

        // The reply uses the initial coordinates from ConstUtil, a relative index of -1 and a
        // fresh four-byte id. It is sent from the current user with status waiting-to-send.
        DBChat responseChat = new DBChat();
        responseChat.setMsg(msgContent);
        responseChat.setToid(chat.getFromid());
        responseChat.setSoutype(GlobalDBConfig.MESSAGE_TYPE_MYSELF);
        if(set){
            responseChat.setMsgtype(39);
        } else {
            responseChat.setMsgtype(40);
        }
        responseChat.setMsgid(NumberUtil.getFourByteMsgId());
        responseChat.setLng(ConstUtil.INITIAL_LONGITUDE);
        responseChat.setLat(ConstUtil.INITIAL_LATITUDE);
        responseChat.setRelativeIndex(-1L);
        responseChat.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
        responseChat.setTime(System.currentTimeMillis());
        responseChat.setFromid(SPUtils.getKeyUserId(context));
        taApplication.sendMessages(responseChat, false);
    }

    /**
     * 地点点击事件
     *
     * @param context
     * @param ChatID
     */

    public static void locationMessageJumpToMap(Context context, int ChatID) {
        DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);

        // Location data must be exactly 8 bytes, latitude then longitude as 4-byte ints; any other
        // length makes the tap do nothing.
        byte[] bytes = chat.getData();
        if(bytes.length != 8){
            return;
        }

        int latitude = NumberUtil.byteArray2int(bytes,0);
        int longitude = NumberUtil.byteArray2int(bytes,4);

        // The values are in 1e-5 degrees, so 4512345 becomes 45.12345; pairs that fail the Mapbox
        // validity check are dropped.
        double latitudeD = latitude/100000.0;
        double longitudeD = longitude/100000.0;

        if(!MyLocationManager.isValidMapboxLocation(latitudeD, longitudeD)){
            return;
        }

        // The raw integers, not the degree values, are saved for the pin, with the message text as
        // its name.
        SPUtils.setKeyToshowLocationPinLatitude(context, latitude);
        SPUtils.setKeyToshowLocationPinLongitude(context, longitude);
        SPUtils.setKeyToshowLocationPinName(context, chat.getMsg());


        Intent mIntent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", ConstUtil.SHOW_TYPE_LOCATIONPIN);
        // The waypoint constructor takes longitude before latitude.
        DBWaypoint waypoint = new DBWaypoint(chat.getMsg(), longitude, latitude, SPUtils.getKeyUserId(context), false);
        bundle.putSerializable("waypoint", waypoint);
        mIntent.putExtras(bundle);
        context.startActivity(mIntent);
    }

    /**
     * 将数据库中数据按照左右排序
     *
     * @param msgType
     * @param isFromOthers
     * @return
     */
    public static int messageTypeToDisplayType(int msgType, boolean isFromOthers) {
        // Message types not covered below show as display type 1, the same as an incoming text.
        int type = ChatListAdapter.ViewTypeIncomingText;
        // Matching uses BluetoothCommunicator.MSG_TYPE of the stored type. Text and type 1 choose
        // the incoming or outgoing text layout by sender, and the attachment types choose an
        // attach layout the same way. Type 12 always shows as a leave-group row, whoever sent it.
        switch (BluetoothCommunicator.MSG_TYPE(msgType)) {
            case ConstUtil.MSG_TYPE_TEXT:
            case 1:
                if (isFromOthers) {
                    type = ChatListAdapter.ViewTypeIncomingText;
                } else {
                    type = ChatListAdapter.ViewTypeOutgoingText;
                }
                break;
            case ConstUtil.MSG_TYPE_WAYPOINT:
            case ConstUtil.MSG_TYPE_TRACK:
            case ConstUtil.MSG_TYPE_OFFLINE:
            case ConstUtil.MSG_TYPE_LOCATION:
            case 6:
            case ConstUtil.MSG_TYPE_GEOFENCE_SET:
            case ConstUtil.MSG_TYPE_GEOFENCE_DENY:
                if (isFromOthers) {
                    type = ChatListAdapter.ViewTypeIncomingAttach;
                } else {
                    type = ChatListAdapter.ViewTypeOutgoingAttach;
                }
                break;
            case 12:
                type = ChatListAdapter.ViewTypeLeaveGroup;
                break;

        }
        return type;
    }

    public static void attachMessageOnClickListener(final Context context, final int messageId, int type, int state, boolean isDownload) {
        // Waypoints and locations both open the location pin. Offline maps and tracks either
        // download or open on the map. Type 6 and geofence-set both open the active fence, and
        // every other type is ignored.
        switch (BluetoothCommunicator.MSG_TYPE(type)) {
            case ConstUtil.MSG_TYPE_WAYPOINT:
            case ConstUtil.MSG_TYPE_LOCATION:
                ChatManager.locationMessageJumpToMap(context, messageId);
                break;


            case ConstUtil.MSG_TYPE_OFFLINE:
                // A download is attempted only when isDownload is true and the state is anything
                // other than downloaded; for example, a downloading or failed item downloads
                // again, while a downloaded one opens.
                if (isDownload && state != GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED) {
                    ChatManager.offineMapMessageDownload(context, messageId);
                } else {
                    ChatManager.offlineMapMessageJumpToMap(context, messageId);
                }
                break;
            case ConstUtil.MSG_TYPE_TRACK:
                if (isDownload && state != GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED) {
                    ChatManager.trackMessageDownload(context, messageId);
                } else {
                    ChatManager.trackMessageJumpToMap(context, messageId);
                }
                break;

            case 6:
                ChatManager.geoFenceMessageJumpToMap(context, messageId);
                break;
            case ConstUtil.MSG_TYPE_GEOFENCE_SET:
                ChatManager.geoFenceMessageJumpToMap(context, messageId);
                break;
            default:
                break;
        }
    }

    /**
     * 是否显示重试按钮（发送失败或未下载）
     *
     * @param state
     * @return
     */
    public static boolean showOrHideRetryByState(int state) {
        // The retry button appears only for a failed send or a failed download.
        return state == GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR || state == GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR;
    }

    /**
     * 根据消息状态对应不同的图片（刷新等）
     *
     * @param state
     * @return
     */
    public static int getImageIdByState(Context context, int state) {
        int msgStateImageId;
        // A failed download gets the download icon and a failed send the resend icon;
        // waiting-to-send, downloading and every other state show the waiting image.
        switch (state) {
            case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR:
                msgStateImageId = R.mipmap.list_item_download_white_72x72;
                break;
            case GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING:
                msgStateImageId = R.mipmap.waiting;
                break;
            case GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR:
                msgStateImageId = R.mipmap.resend;
                break;
            case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADING:
                msgStateImageId = R.mipmap.waiting;
                break;
            default:
                msgStateImageId = R.mipmap.waiting;
                break;
        }
        return msgStateImageId;
    }

    /**
     * 重发消息或者重新下载
     *
     * @param context
     * @param ChatID
     * @param msgType
     * @param isDownload
     */
    public static void retryButtonOnClick(final Context context, final int ChatID, int msgType, boolean isDownload) {
        // Tracks and offline maps retry by downloading again when isDownload is set and by
        // resending otherwise; every other type is resent.
        switch (BluetoothCommunicator.MSG_TYPE(msgType)) {
            case ConstUtil.MSG_TYPE_TRACK:
                if (isDownload) {
                    // This uses the same permission gate as trackMessageDownload, but here the
                    // status is not set to downloading and a missing chat is simply skipped.
                    if(!PermissionUtil.hasStoragePermission(context)){
                        ChatActivityPermissionsDispatcher.needStoragePermissionWithPermissionCheck((ChatActivity)context);
                        return;
                    }
                    DBChat chat = DBChatManager.get(context).queryByMessageId(ChatID);
                    if(chat != null){
                        ((TaApplication)context.getApplicationContext()).downloadTrack(chat, chat.getMsg());
                    }
                } else {
                    ((TaApplication) context.getApplicationContext()).resendMessages(ChatID);
                }
                break;
            case ConstUtil.MSG_TYPE_OFFLINE:
                if (isDownload) {
					offineMapMessageDownload(context, ChatID);
                } else {
                    ((TaApplication) context.getApplicationContext()).resendMessages(ChatID);
                }
                break;
            default:
                ((TaApplication) context.getApplicationContext()).resendMessages(ChatID);
                break;
        }
    }

}
