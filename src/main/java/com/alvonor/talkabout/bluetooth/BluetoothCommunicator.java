package com.alvonor.talkabout.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.gen.DBTalk;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.gen.ListMidsConverter;
import com.alvonor.talkabout.service.MessageServerClient;
import com.alvonor.talkabout.ui.main.maps.MyLocationManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.InternalIntent;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.NotificationUtil;
import com.alvonor.talkabout.utils.NumberUtil;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.gpx.GPXUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The radio link and message engine behind TaApplication. It drives BluetoothManager (scan,
 * connect, command frames), keeps the radio's settings in SPUtils and announces them with the
 * InternalIntent broadcasts, and stores, sends and receives messages: over the radio, or through
 * the message server (MessageServerClient).
 *
 * Frame: 0x7E, a length byte (the frame's length plus 2, as BluetoothManager.need2Delay reads it),
 * the command id (BluetoothCommand), the payload, 0xEF. A frame longer than 20 bytes goes out in
 * 20-byte writes; notifications are put back together by the length byte.
 *
 * Message (the payload of 0xD0, and what the server keeps): message type (kind in the low 5 bits,
 * 0x20 one-to-one, 0x40 group, neither for shout), 4-byte message id, 6-byte sender id, 6-byte
 * recipient id (member, group, or 0), then the kind's data.
 */
public class BluetoothCommunicator {
    private static final String TAG = "BluetoothCommunicator";
    private LogUtil log = new LogUtil(TAG, LogUtil.LogLevel.V);

    private static final byte FRAME_HEAD = 0x7E;
    private static final byte FRAME_TAIL = (byte) 0xEF;
    /**
     * A 45-byte frame goes out as writes of 20, 20 and 5 bytes.
     */
    private static final int WRITE_SIZE = 20;
    /**
     * Type 1 + message id 4 + sender 6 + recipient 6 = 17 bytes before the data.
     */
    private static final int HEADER_SIZE = 17;

    private static final int KIND_MASK = 0x1F;
    private static final int PERSONAL_BIT = 0x20;
    private static final int GROUP_BIT = 0x40;
    // data: the text (UTF-8)
    private static final int KIND_TEXT = 0;
    /**
     * Sent like KIND_TEXT. It may also go through the server when the radio is not linked.
     */
    private static final int KIND_TEXT_1 = 1;
    // data: 4-byte lat, 4-byte lng (degrees x 100000), then the name
    private static final int KIND_WAYPOINT = 2;
    // data: length-prefixed track UUID, then the name; the GPX waits on the server under the UUID
    private static final int KIND_TRACK = 3;
    // data: length-prefixed map UUID, length-prefixed name, then the region (MethodUtil.map2byteArray)
    private static final int KIND_OFFLINE_MAP = 4;
    /**
     * Received with the same layout as a waypoint: lat, lng, then the name.
     */
    private static final int KIND_LOCATION = 5;
    // data: the fence corners, right-bottom lat and lng, left-top lat and lng, 4 bytes each
    private static final int KIND_GEOFENCE = 6;
    private static final int KIND_GEOFENCE_SET = 7;
    private static final int KIND_GEOFENCE_DENY = 8;
    // data: member count, 6-byte member ids, then the group name; the recipient id is the group
    private static final int KIND_GROUP_INVITE = 9;
    // no data: the sender joined the group it is sent to
    private static final int KIND_GROUP_ACCEPT = 10;
    // data: 4-byte lat, 4-byte lng of the sender, sent to everyone (recipient 0)
    private static final int KIND_ONLINE = 11;
    // no data: the sender left the group it is sent to
    private static final int KIND_LEAVE_GROUP = 12;

    private Context mContext;
    private Handler mHandler;
    private BluetoothManager mBluetoothManager;
    private StatusUpdateListener mStatusUpdateListener;
    private ScanUpdateListener mScanUpdateListener;
    private int mConnectStatus = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Bytes of an incomplete frame, carried from one notification to the next.
     */
    private byte[] mRxBuffer = new byte[0];
    /**
     * While true, read replies are stored without a broadcast until the last read of ReadAllStatus
     * arrives.
     */
    private boolean mReadingAll;
    /**
     * The chat in the frame written last. An error reply from the radio marks it failed.
     */
    private DBChat mLastRadioChat;
    /**
     * Ids of chats still on a server thread. Synchronized because those threads remove ids while
     * the caller adds them.
     */
    private final Set<Integer> mPendingMessages = Collections.synchronizedSet(new HashSet<>());

    public interface ScanUpdateListener {
        void onScanUpdate(String device);
    }

    public interface StatusUpdateListener {
        void onStatusUpdate(int status);
    }

    public BluetoothCommunicator(Context context) {
        mContext = context;
        // Bluetooth callbacks and server results are posted here, so frame parsing and status
        // changes run one at a time on the main thread.
        mHandler = new Handler(context.getMainLooper());
        mBluetoothManager = BluetoothManager.getInstance(context);
        // BluetoothManager calls both listeners without null checks, so they are set before any
        // connect.
        mBluetoothManager.addStateListener(mStateListener);
        mBluetoothManager.addCmdListener(mMessageListener);
    }

    /**
     * Strips the one-to-one and group bits, e.g. 0x43 (a group track) gives 3.
     */
    public static int MSG_TYPE(int msgType) {
        return msgType & KIND_MASK;
    }

    public static boolean IS_LOCATION_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_WAYPOINT || MSG_TYPE(msgType) == KIND_LOCATION;
    }

    public static boolean IS_TRACK_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_TRACK;
    }

    public static boolean IS_OFFLINE_MAP(int msgType) {
        return MSG_TYPE(msgType) == KIND_OFFLINE_MAP;
    }

    public static boolean IS_GEOFENCE_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_GEOFENCE;
    }

    public static boolean IS_GEOFENCE_SET_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_GEOFENCE_SET;
    }

    public static boolean IS_GEOFENCE_DENY_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_GEOFENCE_DENY;
    }

    public static boolean IS_LEAVE_GROUP_MESSAGE(int msgType) {
        return MSG_TYPE(msgType) == KIND_LEAVE_GROUP;
    }

    public void setStatusUpdate(StatusUpdateListener listener) {
        mStatusUpdateListener = listener;
    }

    public void setScanUpdateListener(ScanUpdateListener listener) {
        mScanUpdateListener = listener;
    }

    public void startScanBle() {
        mBluetoothManager.startScanGattDevice(mScanListener);
    }

    public void stopScanBle() {
        mBluetoothManager.stopScanGattDevice(mScanListener);
    }

    public void connectBleDevice(String mac) {
        mBluetoothManager.connectDevice(mac);
        // connectDevice returns without a word when Bluetooth is off; then the link stays down.
        updateStatus(mBluetoothManager.getGattState() == BluetoothGatt.STATE_CONNECTING
                ? BluetoothGatt.STATE_CONNECTING : BluetoothGatt.STATE_DISCONNECTED);
    }

    /**
     * BluetoothManager reports nothing after its own disconnect and leaves its state at
     * disconnecting, so the state is set back to 0 here.
     */
    public void disconnectBleDevice() {
        mBluetoothManager.disconnect();
        mBluetoothManager.setGattState(BluetoothGatt.STATE_DISCONNECTED);
        // A half frame from this link must not join the data of the next one.
        mRxBuffer = new byte[0];
        updateStatus(BluetoothGatt.STATE_DISCONNECTED);
    }

    public void close() {
        stopScanBle();
        disconnectBleDevice();
    }

    /** 0 disconnected, 1 connecting, 2 connected (commands can be written), 3 disconnecting. */
    public int getConnectStatus() {
        return mConnectStatus;
    }

    public boolean isMessageQueueEmpty() {
        return mPendingMessages.isEmpty();
    }

    public void ReadBatteryStatus() {
        sendFrame(BluetoothCommand.REQUEST_ID_READ_BATTERY);
    }

    public void ReadAllStatus() {
        // The range is sent in command-id order, and the reply to the last id ends the read.
        mReadingAll = true;
        for (int id = BluetoothCommand.REQUEST_ID_READ_CANNEL_CODE; id <= BluetoothCommand.REQUEST_ID_READ_CURRENT_CANNEL_CODE; id++) {
            sendFrame(id);
        }
    }

    public void ctrlIconSolid() {
        sendFrame(BluetoothCommand.REQUEST_ID_CTRL_BT_ICON_SOLID);
    }

    // mode, scan type
    public void setTwowayMode() {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_MODE, (byte) 0, (byte) 0);
    }

    public void setWeatherMode() {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_MODE, (byte) 1, (byte) 0);
    }

    // channel, transmit code, receive code
    public void setMainChanel(int channel) {
        // The code is the stored one, sent as both transmit and receive code. It is only as
        // current as the last read reply.
        byte code = (byte) SPUtils.getRadioMainCode(mContext);
        sendFrame(BluetoothCommand.REQUEST_ID_SET_CANNEL_CODE, (byte) channel, code, code);
    }

    public void setMainCode(int code) {
        // Keeps the stored main channel.
        sendFrame(BluetoothCommand.REQUEST_ID_SET_CANNEL_CODE, (byte) SPUtils.getRadioMainChannel(mContext), (byte) code, (byte) code);
    }

    public void setCallTone(int id) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_CALL_TONE, (byte) id);
    }

    // VOX, iVOX
    public void setVox(int vox) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_VOX_IVOX, (byte) vox, (byte) 0);
    }

    // channel, code
    public void setDualWatchChannel(int channel) {
        // Keeps the stored dual-watch code.
        sendFrame(BluetoothCommand.REQUEST_ID_SET_DUAL_WATCH, (byte) channel, (byte) SPUtils.getRadioDualWatchCode(mContext));
    }

    public void setDualWatchCode(int code) {
        // Keeps the stored dual-watch channel.
        sendFrame(BluetoothCommand.REQUEST_ID_SET_DUAL_WATCH, (byte) SPUtils.getRadioDaulWatchChannel(mContext), (byte) code);
    }

    // On the wire 0 means on.
    public void setVibrationSwitch(boolean on) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_VIBRATE, (byte) (on ? 0 : 1));
    }

    public void setKeypadSwitch(boolean on) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_KEY_TONE, (byte) (on ? 0 : 1));
    }

    public void setConfirmToneSwitch(boolean on) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_CALL_FINISH_TONE, (byte) (on ? 0 : 1));
    }

    public void setWeatherChannel(int channel) {
        sendFrame(BluetoothCommand.REQUEST_ID_SET_WEATHER_CANNEL, (byte) channel);
    }

    // switch (0 = on), weather channel
    public void setWeatherAlertSwitch(boolean on) {
        // The stored weather channel goes along with the switch.
        sendFrame(BluetoothCommand.REQUEST_ID_SET_WEATHER_ALERT, (byte) (on ? 0 : 1), (byte) SPUtils.getRadioWeatherChannel(mContext));
    }

    public void ctrlCloneSlaverStart() {
        sendFrame(BluetoothCommand.REQUEST_ID_CTRL_CLONE_CLIENT);
    }

    public void ctrlCloneMasterStart(int channel, int code) {
        sendFrame(BluetoothCommand.REQUEST_ID_CTRL_CLONE_MASTER, (byte) channel, (byte) code);
    }

    public void ctrlCloneStop() {
        sendFrame(BluetoothCommand.REQUEST_ID_CTRL_EXIT_CLONE);
    }

    /**
     * Stores the outgoing chat and its conversation row, then sends it: tracks and offline maps
     * through the server, text over the radio when linked or else through the server, the other
     * kinds over the radio. Status 3 once handed on, 2 when there is no route.
     */
    public void sendMessages(DBChat chat, boolean isToFriend) {
        // Inserted first, so the status saves during sending update an existing row.
        DBChatManager.get(mContext).insert(chat);
        int type = chat.getMsgtype();
        DBTalk talk = DBTalkManager.get(mContext).queryByToId(chat.getToid());
        // An existing conversation keeps its unread count; a new one starts at 0.
        DBTalkManager.get(mContext).save(new DBTalk(chat.getToid(), chat.getMsg(), chat.getTime(),
                talk == null ? 0 : talk.getUnreadCount(), type, (type & GROUP_BIT) > 0, true, SPUtils.getKeyUserId(mContext)));
        transmit(chat);
    }

    public void resendMessage(int msgId) {
        DBChat chat = DBChatManager.get(mContext).queryByMessageId(msgId);
        if (chat == null) {
            return;
        }
        // Shown as waiting again while the resend is under way.
        setChatStatus(chat, GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
        transmit(chat);
    }

    public void shareLocationPin(long targetId, boolean isGroup, int lat, int lng, String name) {
        DBChat chat = outgoing(targetId, isGroup, KIND_WAYPOINT, name);
        chat.setLat(lat);
        chat.setLng(lng);
        // Degrees x 100000, 4 bytes each. These 8 bytes go before the name on the wire.
        chat.setData(concat(NumberUtil.int2Fourbyte(lat), NumberUtil.int2Fourbyte(lng)));
        sendMessages(chat, false);
    }

    /**
     * Sends the stored fence as a geofence request; the target's members become the colleagues
     * GeofenceManager.sendGeofenceNotify sends location pins to.
     */
    public void shareGeoFence(long targetId, boolean isGroup) {
        DBGeoFence fence = DBGeoFenceManager.get(mContext).query();
        if (fence == null) {
            return;
        }
        DBChat chat = outgoing(targetId, isGroup, KIND_GEOFENCE, mContext.getString(R.string.chat_geofence_request));
        chat.setData(concat(NumberUtil.int2Fourbyte(fence.getRightBottomLat()), NumberUtil.int2Fourbyte(fence.getRightBottomLng()),
                NumberUtil.int2Fourbyte(fence.getLeftTopLat()), NumberUtil.int2Fourbyte(fence.getLefTopLng())));
        for (String id : MethodUtil.getToIdsArray(mContext, chat.getMsgtype(), targetId)) {
            SPUtils.setKeyGeofenceColleaguesID(mContext, id);
        }
        sendMessages(chat, false);
    }

    public void shareMyTracks(long targetId, boolean isGroup, String name, long rowId, String uuid) {
        DBChat chat = outgoing(targetId, isGroup, KIND_TRACK, name);
        chat.setRelativeIndex(rowId);
        chat.setUUID(uuid);
        sendMessages(chat, false);
    }

    public void shareOfflineMap(long targetId, boolean isGroup, String name, long rowId, String uuid) {
        DBChat chat = outgoing(targetId, isGroup, KIND_OFFLINE_MAP, name);
        chat.setRelativeIndex(rowId);
        chat.setUUID(uuid);
        sendMessages(chat, false);
    }

    public void notifyOnline() {
        // -1 means no user id yet, so there is no sender id to send.
        if (SPUtils.getKeyUserId(mContext) == -1) {
            return;
        }
        Location location = MyLocationManager.getLastBestLocation(mContext);
        // Truncated, e.g. 51.123456 degrees gives 5112345.
        int lat = location == null ? ConstUtil.INITIAL_LATITUDE : (int) (location.getLatitude() * 100000);
        int lng = location == null ? ConstUtil.INITIAL_LONGITUDE : (int) (location.getLongitude() * 100000);
        // Recipient 0 with neither bit set. Receivers only update the member's location. No chat
        // row is stored, and it is dropped when the radio is not linked.
        sendOverRadio(KIND_ONLINE, 0, concat(NumberUtil.int2Fourbyte(lat), NumberUtil.int2Fourbyte(lng)));
    }

    /**
     * The group-creation screen has stored the group (DBGroupManager.saveOrCreateGroup): only the
     * invites go out here. generatedKey and status are not used.
     */
    public void createAndInviteToGroup(long groupId, long[] members, String generatedKey, int status, String groupName) {
        inviteToGroup(groupId, groupName, members);
    }

    public void inviteToGroup(long groupId, String groupName, long[] invitees) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The count is one byte, so at most 255 ids fit.
        data.write(invitees.length);
        for (long invitee : invitees) {
            // Six bytes per id, e.g. 3 invitees put 19 bytes before the name.
            data.write(NumberUtil.long2Sixbyte(invitee), 0, 6);
        }
        byte[] name = groupName.getBytes(StandardCharsets.UTF_8);
        data.write(name, 0, name.length);
        sendOverRadio(GROUP_BIT | KIND_GROUP_INVITE, groupId, data.toByteArray());
    }

    /** Sent at once: the caller deletes the group right after. */
    public void leaveGroup(long groupId) {
        if (DBGroupManager.get(mContext).isExistedGroup(groupId)) {
            // Receivers drop group messages for groups they do not hold, so this goes only while
            // the group is stored.
            sendOverRadio(GROUP_BIT | KIND_LEAVE_GROUP, groupId, new byte[0]);
        }
    }

    /**
     * Fetches the GPX of a received track by the UUID the message carries and keeps it as a new
     * track (status 19), or marks the chat 18 when that fails. The name is the chat's text.
     */
    public void downloadTracks(final DBChat chat, final String trackName) {
        new Thread(() -> {
            // The local copy gets its own UUID. The chat takes it once the GPX is parsed.
            String uuid = MethodUtil.getUUID();
            String path = MethodUtil.getTrackgpxPath() + uuid + ".gpx";
            DBTrack track = null;
            // The folder is created first. Without it nothing is downloaded.
            if (MethodUtil.isExistCreate(MethodUtil.getTrackgpxPath())
                    && MessageServerClient.downloadTrack(mContext, chat.getUUID(), new File(path))) {
                track = GPXUtils.parseGpxByAverage(mContext, path, trackName, uuid);
            }
            if (track != null) {
                DBTrackManager.get(mContext).insert(track);
                chat.setUUID(uuid);
            }
            setChatStatus(chat, track != null ? GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED
                    : GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR);
        }).start();
    }

    /** Receives the messages the server keeps for this user; nothing when no user is registered. */
    public void syncMessageFromNetwork() {
        final long userId = SPUtils.getKeyUserId(mContext);
        final String token = SPUtils.getKeyUserToken(mContext);
        // Needs both a user id and a registered token.
        if (userId == -1 || !SPUtils.getKeyUserIsTokenRegisted(mContext)) {
            return;
        }
        new Thread(() -> {
            for (final byte[] message : MessageServerClient.takeMessages(mContext, userId, token)) {
                // Each message is parsed on the main thread, one post per message in the order the
                // server gave.
                mHandler.post(() -> receiveMessage(message));
            }
        }).start();
    }

    private DBChat outgoing(long targetId, boolean isGroup, int kind, String msg) {
        // Always one-to-one or group, never shout. Lat and lng start at the initial values.
        return new DBChat(SPUtils.getKeyUserId(mContext), targetId, kind | (isGroup ? GROUP_BIT : PERSONAL_BIT),
                ConstUtil.INITIAL_LATITUDE, ConstUtil.INITIAL_LONGITUDE, NumberUtil.getFourByteMsgId(), msg, null,
                System.currentTimeMillis(), GlobalDBConfig.MESSAGE_TYPE_MYSELF,
                GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING, -1L, null);
    }

    private void transmit(final DBChat chat) {
        int kind = MSG_TYPE(chat.getMsgtype());
        byte[] message = message(chat.getMsgtype(), chat.getMsgid(), chat.getToid(), data(chat));
        // Tracks and offline maps always go through the server, even with the radio linked, since
        // their content is fetched from it by UUID.
        if (kind == KIND_TRACK || kind == KIND_OFFLINE_MAP) {
            sendThroughServer(chat, message);
        } else if (mConnectStatus == BluetoothGatt.STATE_CONNECTED) {
            sendFrame(BluetoothCommand.REQUEST_ID_SEND_MESSAGE, message);
            // Set after sendFrame, because sendFrame clears it. A following error reply then marks
            // this chat.
            mLastRadioChat = chat;
            // Marked done as soon as it is written. A later error reply from the radio can still
            // turn it to error.
            setChatStatus(chat, GlobalDBConfig.MESSAGE_STATUS_SENDER_DONE);
        } else if ((kind == KIND_TEXT || kind == KIND_TEXT_1) && NetworkUtil.isNetworkConnected(mContext)) {
            sendThroughServer(chat, message);
        } else {
            // No route: nothing is queued. resendMessage tries again.
            setChatStatus(chat, GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR);
        }
    }

    private byte[] data(DBChat chat) {
        // A null text counts as empty.
        byte[] msg = chat.getMsg() == null ? new byte[0] : chat.getMsg().getBytes(StandardCharsets.UTF_8);
        switch (MSG_TYPE(chat.getMsgtype())) {
            case KIND_WAYPOINT:
            case KIND_LOCATION:
                return concat(chat.getData(), msg);
            case KIND_GEOFENCE:
                // Only the 16 corner bytes go out. The text stays local.
                return chat.getData();
            case KIND_TRACK:
                // The length prefix is one byte, so the UUID must be under 256 bytes in UTF-8.
                return concat(withLength(chat.getUUID()), msg);
            case KIND_OFFLINE_MAP:
                // The map row is the one shareOfflineMap stored as relative index.
                DBOfflineMap map = DBOfflineMapManager.get(mContext).queryMapByid(chat.getRelativeIndex());
                Map<String, Object> region = new HashMap<>();
                region.put("topleftlat", map.getTopleftlat());
                region.put("topleftlng", map.getTopleftlng());
                region.put("bottomrightlat", map.getBottomrightlat());
                region.put("bottomrightlng", map.getBottomrightlng());
                region.put("minzoom", map.getMinzoom());
                region.put("maxzoom", map.getMaxzoom());
                region.put("mapstyle", map.getStyle());
                region.put("body", map.getName());
                try {
                    return concat(withLength(chat.getUUID()), withLength(chat.getMsg()), MethodUtil.map2byteArray(region));
                } catch (Exception e) {
                    // If the region cannot be encoded, the message goes out with an empty body.
                    return new byte[0];
                }
            default:
                return msg;
        }
    }

    private byte[] message(int msgType, int msgId, long toId, byte[] data) {
        return concat(new byte[]{(byte) msgType}, NumberUtil.int2Fourbyte(msgId),
                NumberUtil.long2Sixbyte(SPUtils.getKeyUserId(mContext)), NumberUtil.long2Sixbyte(toId), data);
    }

    private void sendOverRadio(int msgType, long toId, byte[] data) {
        if (mConnectStatus == BluetoothGatt.STATE_CONNECTED) {
            // A fresh message id each time. There is no chat row and no status.
            sendFrame(BluetoothCommand.REQUEST_ID_SEND_MESSAGE, message(msgType, NumberUtil.getFourByteMsgId(), toId, data));
        } else {
            log.i("radio not linked, message type " + msgType + " not sent");
        }
    }

    private void sendThroughServer(final DBChat chat, final byte[] message) {
        final long userId = SPUtils.getKeyUserId(mContext);
        final String token = SPUtils.getKeyUserToken(mContext);
        final List<String> toIds = MethodUtil.getToIdsArray(mContext, chat.getMsgtype(), chat.getToid());
        // Added before the thread starts, so isMessageQueueEmpty is false as soon as this returns.
        mPendingMessages.add(chat.getMsgid());
        new Thread(() -> {
            // Stops at the first failure. No recipients means error without contacting the server.
            // A track's GPX is uploaded first, and the message goes only if that succeeds, so the
            // receiver can download by the UUID.
            boolean sent = !toIds.isEmpty()
                    && (!IS_TRACK_MESSAGE(chat.getMsgtype()) || MessageServerClient.uploadTrack(mContext, chat.getUUID(),
                            new File(MethodUtil.getTrackgpxPath() + chat.getUUID() + ".gpx")))
                    && MessageServerClient.sendMessage(mContext, userId, token, toIds, message);
            setChatStatus(chat, sent ? GlobalDBConfig.MESSAGE_STATUS_SENDER_DONE : GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR);
            // Removed only after the status is saved.
            mPendingMessages.remove(chat.getMsgid());
        }).start();
    }

    private void setChatStatus(DBChat chat, int status) {
        chat.setStatus(status);
        DBChatManager.get(mContext).save(chat);
    }

    /** A received message (radio or server) becomes a chat row, or updates groups and members. */
    private void receiveMessage(byte[] message) {
        // Anything shorter than the header is dropped.
        if (message.length < HEADER_SIZE) {
            return;
        }
        int type = message[0] & 0xFF;
        int msgId = NumberUtil.byteArray2int(message, 1);
        long fromId = NumberUtil.byte2long(Arrays.copyOfRange(message, 5, 11));
        long toId = NumberUtil.byte2long(Arrays.copyOfRange(message, 11, 17));
        byte[] data = Arrays.copyOfRange(message, HEADER_SIZE, message.length);
        long ownId = SPUtils.getKeyUserId(mContext);
        boolean isGroup = (type & GROUP_BIT) > 0;
        // Every radio on the channel hears every message: keep only what is meant for this user.
        if (fromId == ownId || ((type & PERSONAL_BIT) > 0 && toId != ownId)
                || (isGroup && MSG_TYPE(type) != KIND_GROUP_INVITE && !DBGroupManager.get(mContext).isExistedGroup(toId))) {
            return;
        }
        // Shouts are stored with recipient 0. The raw data as text is the message until a kind
        // below replaces it.
        DBChat chat = new DBChat(fromId, isGroup || (type & PERSONAL_BIT) > 0 ? toId : 0L, type,
                ConstUtil.INITIAL_LATITUDE, ConstUtil.INITIAL_LONGITUDE, msgId, new String(data, StandardCharsets.UTF_8), null,
                System.currentTimeMillis(), GlobalDBConfig.MESSAGE_TYPE_OTHERS, GlobalDBConfig.MESSAGE_STATUS_RECEIPT_RECEIVED, -1L, null);
        // The preview for the conversation list and the notification.
        String talkMsg = chat.getMsg();
        switch (MSG_TYPE(type)) {
            case KIND_ONLINE:
                // Only the member's location changes. There is no chat row and no notification.
                DBMemberManager.get(mContext).updateMembersLocation(fromId, NumberUtil.byteArray2int(data, 0), NumberUtil.byteArray2int(data, 4), true);
                MethodUtil.sendBroadcast(mContext, DBMemberManager.MEMBER_CHANGE);
                return;
            case KIND_GROUP_INVITE:
                int count = data[0] & 0xFF;
                List<ListMidsConverter.Mids> mids = new ArrayList<>();
                boolean invited = false;
                for (int i = 0; i < count; i++) {
                    long mid = NumberUtil.byte2long(Arrays.copyOfRange(data, 1 + 6 * i, 7 + 6 * i));
                    mids.add(new ListMidsConverter.Mids(mid, 0));
                    // Joined only when this user is in the list. Otherwise the invite is ignored.
                    invited |= mid == ownId;
                }
                if (invited) {
                    // The name follows the ids at 1 + 6 x count, e.g. byte 13 for two members.
                    String name = new String(data, 1 + 6 * count, data.length - 1 - 6 * count, StandardCharsets.UTF_8);
                    DBGroupManager.get(mContext).saveOrCreateGroup(toId, name, fromId, mids);
                    // The accept goes out over the radio only.
                    sendOverRadio(GROUP_BIT | KIND_GROUP_ACCEPT, toId, new byte[0]);
                }
                return;
            case KIND_GROUP_ACCEPT:
                DBGroupManager.get(mContext).updateGroupMemberStatus(toId, fromId);
                return;
            case KIND_LEAVE_GROUP:
                DBGroupManager.get(mContext).userLeaveGroup(toId, fromId);
                chat.setMsg(mContext.getString(R.string.chat_left_group));
                talkMsg = chat.getMsg();
                break;
            case KIND_WAYPOINT:
            case KIND_LOCATION:
                // The first 8 bytes are lat and lng, the name comes after.
                chat.setData(Arrays.copyOfRange(data, 0, 8));
                chat.setLat(NumberUtil.byteArray2int(data, 0));
                chat.setLng(NumberUtil.byteArray2int(data, 4));
                chat.setMsg(new String(data, 8, data.length - 8, StandardCharsets.UTF_8));
                talkMsg = chat.getMsg();
                break;
            case KIND_TRACK:
                // One length byte, then the UUID. E.g. a 36-byte UUID fills bytes 1 to 36, and the
                // name starts at 37.
                chat.setUUID(new String(data, 1, data[0] & 0xFF, StandardCharsets.UTF_8));
                chat.setMsg(new String(data, 1 + (data[0] & 0xFF), data.length - 1 - (data[0] & 0xFF), StandardCharsets.UTF_8));
                talkMsg = chat.getMsg();
                break;
            case KIND_OFFLINE_MAP:
                int uuidEnd = 1 + (data[0] & 0xFF);
                // uuidEnd is the name's length byte. E.g. a 36-byte UUID and a 5-byte name give 37
                // and 43.
                int nameEnd = uuidEnd + 1 + (data[uuidEnd] & 0xFF);
                chat.setUUID(new String(data, 1, uuidEnd - 1, StandardCharsets.UTF_8));
                chat.setMsg(new String(data, uuidEnd + 1, nameEnd - uuidEnd - 1, StandardCharsets.UTF_8));
                // The rest is the region from MethodUtil.map2byteArray.
                chat.setData(Arrays.copyOfRange(data, nameEnd, data.length));
                talkMsg = chat.getMsg();
                break;
            case KIND_GEOFENCE:
                // ChatManager reads the corners back from the text, one char per byte.
                chat.setMsg(new String(data, StandardCharsets.ISO_8859_1));
                talkMsg = mContext.getString(R.string.chat_geofence_request);
                break;
            default:
                break;
        }
        DBChatManager.get(mContext).insert(chat);
        // Group messages go to the group, one-to-one ones to the sender, shouts to SHOUT_INDEX.
        long conversationId = isGroup ? toId : (type & PERSONAL_BIT) > 0 ? fromId : GlobalDBConfig.SHOUT_INDEX;
        DBTalkManager.get(mContext).updateTalkMessageAndCount(mContext, fromId, conversationId, chat.getTime(), talkMsg, type);
        NotificationUtil.showMessageNotification(mContext, conversationId, talkMsg, chat.getTime(), isGroup);
    }

    private void sendFrame(int cmd, byte... payload) {
        // Head, length, command and tail add 4 bytes to the payload.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = FRAME_HEAD;
        // The length byte is the whole frame's length plus 2, e.g. a 2-byte payload gives a 6-byte
        // frame and a length byte of 8. It fits one byte only while the payload is at most 249
        // bytes.
        frame[1] = (byte) (frame.length + 2);
        frame[2] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = FRAME_TAIL;
        log.i("send frame " + NumberUtil.logData(frame));
        // Any frame clears the last radio chat, so an error reply to a later command is never
        // charged to an earlier chat. transmit sets it again after its own frame.
        mLastRadioChat = null;
        for (int i = 0; i < frame.length; i += WRITE_SIZE) {
            mBluetoothManager.sendCmd(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + WRITE_SIZE)));
        }
    }

    /** Puts notifications back together into frames by their length byte. */
    private void onNotification(byte[] bytes) {
        byte[] buffer = concat(mRxBuffer, bytes);
        int start = 0;
        while (start < buffer.length) {
            // Bytes before a frame head, such as the rest of a broken frame, are skipped.
            if (buffer[start] != FRAME_HEAD) {
                start++;
                continue;
            }
            if (buffer.length - start < 2) {
                break;
            }
            // The length byte minus 2 is the frame length, e.g. 8 means a 6-byte frame.
            int length = (buffer[start + 1] & 0xFF) - 2;
            // Waits for more notifications only when the length is plausible. Under 4 bytes there
            // is no room for head, length, command and tail.
            if (length >= 4 && buffer.length - start < length) {
                break;
            }
            // The tail must sit exactly where the length says. Otherwise this 0x7E was data, and
            // the search moves on one byte.
            if (length >= 4 && buffer[start + length - 1] == FRAME_TAIL) {
                onFrame(buffer[start + 2] & 0xFF, Arrays.copyOfRange(buffer, start + 3, start + length - 1));
                start += length;
            } else {
                start++;
            }
        }
        // Keeps whatever is left, an incomplete frame or nothing, for the next notification.
        mRxBuffer = Arrays.copyOfRange(buffer, start, buffer.length);
    }

    /** Replies and messages from the radio; SPUtils is written before the broadcast receivers read. */
    private void onFrame(int cmd, byte[] p) {
        log.i("frame " + Integer.toHexString(cmd) + ": " + NumberUtil.logData(p));
        try {
            switch (cmd) {
                case BluetoothCommand.REQUEST_ID_READ_BATTERY:
                    // charge in percent, voltage
                    int percent = p[0] & 0xFF;
                    SPUtils.setRadioBatteryPercent(mContext, percent);
                    // Level 0 to 3, e.g. 0% gives 0, 1-33% gives 1, 50% gives (50 + 32) / 33 = 2,
                    // and 67% or more gives 3. 100% would give 4 without the min.
                    SPUtils.setRadioBatteryLevel(mContext, Math.min(3, (percent + 32) / 33));
                    mContext.sendBroadcast(new Intent(InternalIntent.INTENT_UPDATE_BATTERY));
                    return;
                case BluetoothCommand.REQUEST_ID_READ_CANNEL_CODE:
                case BluetoothCommand.REQUEST_ID_READ_CURRENT_CANNEL_CODE:
                    SPUtils.setRadioMainChannel(mContext, p[0]);
                    SPUtils.setRadioMainCode(mContext, p[1]);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_CALL_TONE:
                    SPUtils.setRadioTone(mContext, p[0]);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_VIBRATE:
                    // 0 on the wire means on, as in the setters.
                    SPUtils.setRadioVabrate(mContext, p[0] == 0);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_KEY_TONE:
                    SPUtils.setRadioKeypadTone(mContext, p[0] == 0);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_CALL_FINISH_TONE:
                    SPUtils.setRadioFinishTone(mContext, p[0] == 0);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_DUAL_WATCH_CANNEL_CODE:
                    SPUtils.setRadioDaulWatchChannel(mContext, p[0]);
                    SPUtils.setRadioDualWatchCode(mContext, p[1]);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_DUAL_WATCH_SWICH:
                    SPUtils.setRadioDaulWatchSwitch(mContext, p[0] == 0);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_WEATHER_CANNEL:
                    SPUtils.setRadioWeatherChannel(mContext, p[0]);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_WEATHER_SWITCH:
                    SPUtils.setRadioWeatherSwitch(mContext, p[0] == 0);
                    break;
                case BluetoothCommand.REQUEST_ID_READ_MODE:
                    // listening mode (2 bytes), weather channel, weather switch, mode, VOX, iVOX
                    SPUtils.setRadioMode(mContext, p[0]);
                    // VOX is stored only when the reply carries it.
                    if (p.length > 5) {
                        SPUtils.setRadioVox(mContext, p[5]);
                    }
                    break;
                case BluetoothCommand.REQUEST_ID_READ_STATUS:
                    break;
                case BluetoothCommand.RADIO_RESPONSE_INSTRUCTION:
                    // error, or busy in a mode where it takes no command from the app
                    if ((p[0] == 0 || p[0] == BluetoothCommand.INSTRACUTION_MENU_ACTIVATED) && mLastRadioChat != null) {
                        setChatStatus(mLastRadioChat, GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR);
                        mLastRadioChat = null;
                    }
                    // No setting is stored, so there is no broadcast.
                    return;
                case BluetoothCommand.REQUEST_ID_SEND_MESSAGE:
                    receiveMessage(p);
                    return;
                default:
                    return;
            }
        } catch (IndexOutOfBoundsException e) {
            log.e("short frame " + Integer.toHexString(cmd));
            return;
        }
        // A read reply: the last read of ReadAllStatus ends it, any other one is a single setting.
        if (!mReadingAll) {
            mContext.sendBroadcast(new Intent(InternalIntent.INTENT_BLE_SETTING_UPDATE));
        } else if (cmd == BluetoothCommand.REQUEST_ID_READ_CURRENT_CANNEL_CODE) {
            mReadingAll = false;
            mContext.sendBroadcast(new Intent(InternalIntent.INTENT_UPDATE_ALL_STATUS));
        }
    }

    /**
     * Connected (2) is reported only once BluetoothManager says commands can be written
     * (MESSGE_QUEUE_READY); before that the link counts as connecting.
     */
    private void updateStatus(int status) {
        // Repeats are dropped, so the broadcast fires only on a change.
        if (status == mConnectStatus) {
            return;
        }
        mConnectStatus = status;
        log.i("connect status " + status);
        if (status == BluetoothGatt.STATE_DISCONNECTED) {
            // With the radio gone, every member is shown offline.
            DBMemberManager.get(mContext).setMembers2OfflineWithBroadcast();
        }
        mContext.sendBroadcast(new Intent(InternalIntent.INTENT_UPDATE_CONNECT_STATUS));
        if (mStatusUpdateListener != null) {
            mStatusUpdateListener.onStatusUpdate(status);
        }
    }

    private BluetoothManager.BleStateListener mStateListener = new BluetoothManager.BleStateListener() {
        @Override
        public void onStatusChange(BluetoothDevice device, final int status, final int state) {
            // MESSGE_QUEUE_READY comes on the Bluetooth thread.
            mHandler.post(() -> {
                if (state == BluetoothManager.MESSGE_QUEUE_READY) {
                    updateStatus(BluetoothGatt.STATE_CONNECTED);
                } else if (status != BluetoothGatt.GATT_SUCCESS || state == BluetoothGatt.STATE_DISCONNECTED) {
                    updateStatus(BluetoothGatt.STATE_DISCONNECTED);
                } else if (state != BluetoothGatt.STATE_CONNECTED) {
                    updateStatus(state);
                }
            });
        }
    };

    private BluetoothManager.BleMessageListener mMessageListener = new BluetoothManager.BleMessageListener() {
        @Override
        public void onMessage(BluetoothDevice device, final byte[] bytes) {
            // Chunks are posted in arrival order, so mRxBuffer is only touched on the main thread.
            mHandler.post(() -> onNotification(bytes));
        }
    };

    private BluetoothManager.BleScanListener mScanListener = new BluetoothManager.BleScanListener() {
        @Override
        public void onScanedDevice(BluetoothDevice device, int rssi) {
            if (mScanUpdateListener != null) {
                mScanUpdateListener.onScanUpdate(device.getAddress());
            }
        }
    };

    private static byte[] withLength(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A one-byte length: the text must be under 256 bytes in UTF-8.
        return concat(new byte[]{(byte) bytes.length}, bytes);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
