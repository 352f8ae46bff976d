package com.alvonor.talkabout.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTalk;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.service.GCMRegisterService;
import com.alvonor.talkabout.service.MessageServerClient;
import com.alvonor.talkabout.service.MessageServerStandIn;
import com.alvonor.talkabout.utils.InternalIntent;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.firstMessage;
import static com.alvonor.talkabout.AppSteps.idAt;
import static com.alvonor.talkabout.AppSteps.message;
import static com.alvonor.talkabout.AppSteps.textOf;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio link and message engine, through TaApplication as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCommunicatorTest {
    /**
     * Fits the 6-byte id fields: below 2^48 = 281474976710656.
     */
    private static final long ME = 91234567890123L;
    private TaApplication mApp;
    private RadioStandIn mRadio;

    @Before
    public void setUp() throws Exception {
        // The tests' TestTaApplication, so the singletons are fresh in every test.
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        // The radio has to exist before connect, which waits for status 2 on it.
        mRadio = new RadioStandIn(mApp);
        // Outgoing texts carry this id as sender, and received() looks chats up by it.
        SPUtils.setKeyUserId(mApp, ME);
    }

    @Test
    public void scanAndConnectReachConnectedAndBroadcastIt() throws Exception {
        List<String> found = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        // Listeners go in before the scan, so the found address and statuses 1 then 2 are all
        // recorded.
        mApp.setApplicationScanListener(found::add);
        mApp.setApplicationStatusListener(statuses::add);
        mApp.startScanRadioDevice();
        mRadio.appearInScan();
        assertEquals(Arrays.asList(RadioStandIn.ADDRESS), found);

        mApp.startBleConnection(found.get(0));
        waitFor(() -> mApp.getConnectStatus() == 2);
        // Exactly one 1 and then one 2: no repeated or skipped status.
        assertEquals(Arrays.asList(1, 2), statuses);
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> InternalIntent.INTENT_UPDATE_CONNECT_STATUS.equals(i.getAction())));
    }

    @Test
    public void batteryReplyIsStoredBeforeItsBroadcast() throws Exception {
        // Starts at a value that differs from 80, so the wait ends only once the stored reply is
        // seen.
        int[] seen = {-2};
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The preference is read inside the receiver. It shows 80 only if the reply was
                // stored before the broadcast went out.
                seen[0] = SPUtils.getRadioBatteryPercent(context);
            }
        }, new IntentFilter(InternalIntent.INTENT_UPDATE_BATTERY));
        connect(mApp);
        mApp.readBatteryStatus();
        waitFor(() -> seen[0] == 80);
        // 80 % is stored as level 3 (see 42 % and level 2 below).
        assertEquals(3, SPUtils.getRadioBatteryLevel(mApp));
    }

    /** Pressed while the link is busy with another operation, the switch's write goes out once it is free. */
    @Test
    public void switchingVibrationOnWritesZeroForOn() throws Exception {
        byte[] expected = {0x7E, 0x07, (byte) 0xA3, 0x00, (byte) 0xEF};
        connect(mApp);
        List<BluetoothGatt> gatts = shadowOf(mApp.getSystemService(android.bluetooth.BluetoothManager.class)
                .getAdapter().getRemoteDevice(RadioStandIn.ADDRESS)).getBluetoothGatts();
        // The newest GATT in the list is the link connect left open.
        ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
        // Every write now reports busy, so the switch's write cannot go out yet.
        link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        mApp.setVibrationSwitch();
        // 500 ms of app time pass with writes still busy. The frame must not appear in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(mRadio.getWrites().stream().noneMatch(w -> Arrays.equals(expected, w)));
        // Once writes succeed, the held write has to go out without another press.
        link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        waitFor(() -> mRadio.getWrites().stream().anyMatch(w -> Arrays.equals(expected, w)));
        assertTrue(SPUtils.getRadioVabrate(mApp));
    }

    @Test
    public void textIsStoredSentOverTheRadioAndMarkedDone() throws Exception {
        connect(mApp);
        mApp.sendMessages(text(2001, 41L, "Meet at the north gate"), false);
        byte[] sent = firstMessage(mRadio);
        assertEquals(0x20, sent[0]);
        // Offset 11 is the recipient field.
        assertEquals(41L, idAt(sent, 11));
        assertEquals("Meet at the north gate", textOf(sent));
        assertEquals(3, (int) DBChatManager.get(mApp).queryByMessageId(2001).getStatus());
        DBTalk talk = DBTalkManager.get(mApp).queryByToId(41L);
        assertTrue(talk.getIsSender());
        assertEquals("Meet at the north gate", talk.getMsg());
    }

    @Test
    public void textWithoutRadioOrNetworkFails() {
        // No link was made and no network is left, so there is no route for the text.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mApp.sendMessages(text(2002, 42L, "Anyone there?"), false);
        assertEquals(2, (int) DBChatManager.get(mApp).queryByMessageId(2002).getStatus());
        // The failed text must not stay queued for a later send.
        assertTrue(mApp.isMessageQueueEmpty());
    }

    @Test
    public void receivedFrameBecomesChatAndConversationRow() throws Exception {
        connect(mApp);
        mRadio.receiveFromAir(message(0x20, 3001, 43L, ME, "Coming down the ridge"));
        waitFor(() -> DBChatManager.get(mApp).queryByMessageId(3001) != null);
        DBChat chat = DBChatManager.get(mApp).queryByMessageId(3001);
        // Soutype 1 is what received() filters on for incoming rows.
        assertEquals(1, (int) chat.getSoutype());
        assertEquals(43L, (long) chat.getFromid());
        assertEquals(ME, (long) chat.getToid());
        assertEquals("Coming down the ridge", chat.getMsg());
        DBTalk talk = DBTalkManager.get(mApp).queryByToId(43L);
        assertEquals(1, talk.getUnreadCount());
        assertEquals("Coming down the ridge", talk.getMsg());
    }

    @Test
    public void framesLongerThanOneWriteArriveWhole() throws Exception {
        connect(mApp);
        // 72 ASCII bytes, so the message is 17 + 72 = 89 bytes, more than one 20-byte write. The
        // trailing spaces must come back intact.
        String longest = "The weather is turning, we head back to the hut before it snows. Out.   ";
        mApp.sendMessages(text(4001, 44L, longest), false);
        byte[] sent = firstMessage(mRadio);
        assertTrue(mRadio.getWrites().stream().allMatch(w -> w.length <= 20));
        assertEquals(longest, textOf(sent));

        // a stray byte, then a battery reply and a message glued together, cut at odd places
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A byte before any frame, which the reader must skip.
        stream.write(0x55);
        stream.write(RadioStandIn.frame(0xCE, (byte) 42, (byte) 70));
        stream.write(RadioStandIn.frame(0xD0, message(0x20, 4002, 44L, ME, longest)));
        mRadio.notifyPhone(stream.toByteArray(), 7);
        waitFor(() -> DBChatManager.get(mApp).queryByMessageId(4002) != null);
        assertEquals(longest, DBChatManager.get(mApp).queryByMessageId(4002).getMsg());
        assertEquals(42, SPUtils.getRadioBatteryPercent(mApp));
        // 42 % is stored as level 2.
        assertEquals(2, SPUtils.getRadioBatteryLevel(mApp));
    }

    @Test
    public void sharedTrackGoesUpAndComesBackWithItsPoints() throws Exception {
        // Stopped in finally, so a failing assert does not leave the server running into later
        // tests.
        MessageServerStandIn server = new MessageServerStandIn(mApp);
        try {
            long friend = 45L;
            Robolectric.buildService(GCMRegisterService.class).create().startCommand(0, 1);
            // The token has to be registered before sharing. The service works on its own thread,
            // hence the wait.
            waitFor(() -> SPUtils.getKeyUserIsTokenRegisted(mApp));
            // The friend needs a registration too, so the server can deliver to id 45.
            assertTrue(MessageServerClient.register(mApp, friend, "friend-token"));
            String uuid = "0b7f3a52-5c1e-4d3b-9a61-2f64c1d0e8aa";
            new File(MethodUtil.getTrackgpxPath()).mkdirs();
            // The share reads the track's points from this file, named by the track UUID.
            try (FileOutputStream out = new FileOutputStream(MethodUtil.getTrackgpxPath() + uuid + ".gpx")) {
                out.write(("<gpx version=\"1.1\"><trk><name>Ridge</name><trkseg>"
                        + "<trkpt lat=\"46.50000\" lon=\"7.90000\"><ele>1200</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
                        + "<trkpt lat=\"46.50500\" lon=\"7.90500\"><ele>1260</ele><time>2024-05-01T10:10:00Z</time></trkpt>"
                        + "<trkpt lat=\"46.51000\" lon=\"7.91000\"><ele>1320</ele><time>2024-05-01T10:20:00Z</time></trkpt>"
                        + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
            }
            long rowId = DBTrackManager.get(mApp).insert(new DBTrack("Ridge", 1400.0, 20.0, 4200.0, 120.0, uuid, 1, false));

            mApp.shareMyTracks(friend, false, "Ridge", rowId, uuid);
            waitFor(() -> DBChatManager.get(mApp).queryByUUID(uuid).getStatus() == 3);

            // the friend's phone fetches the message and the track
            SPUtils.setKeyUserId(mApp, friend);
            SPUtils.setKeyUserToken(mApp, "friend-token");
            mApp.syncMessageFromServer();
            waitFor(() -> received(friend) != null);
            DBChat chat = received(friend);
            // Status 16 before the download and 19 after it.
            assertEquals(16, (int) chat.getStatus());
            mApp.downloadTrack(chat, chat.getMsg());
            waitFor(() -> received(friend).getStatus() == 19);
            // The track is looked up by the UUID the received chat holds.
            String kept = received(friend).getUUID();
            assertEquals("Ridge", DBTrackManager.get(mApp).queryByTrackUUID(kept).getName());
            // One location per trkpt in the file: 3.
            assertEquals(3, DBLocationManager.get(mApp).getLocationByTrackUUID(kept).size());
        } finally {
            server.stop();
        }
    }

    private DBChat received(long toId) {
        // Returns null while no incoming row exists, so waitFor can poll it.
        List<DBChat> chats = DBChatManager.get(mApp).queryByFromIdAndToId(ME, toId);
        return chats.stream().filter(c -> c.getSoutype() == 1).findFirst().orElse(null);
    }

    /** A text as ChatActivity builds it, to a member. */
    private static DBChat text(int msgId, long toId, String text) {
        // Kind 0x20 to toId; msgId is what the tests later look the row up by.
        return new DBChat(ME, toId, 0x20, -18000000, -18000000, msgId, text, null, System.currentTimeMillis(), 2, 1, -1L, null);
    }
}
