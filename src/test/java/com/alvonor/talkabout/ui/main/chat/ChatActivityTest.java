package com.alvonor.talkabout.ui.main.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBTalk;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.ListMidsConverter;
import com.alvonor.talkabout.model.ChatShowItem;
import com.alvonor.talkabout.model.TrackMesssageItem;
import com.alvonor.talkabout.utils.GsonUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.firstMessage;
import static com.alvonor.talkabout.AppSteps.idAt;
import static com.alvonor.talkabout.AppSteps.textOf;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A conversation: sending, attaching a track, clearing history, leaving a group. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Larger than the int range, so an id narrowed to int anywhere on the send or query path would
     * no longer equal ME.
     */
    private static final long ME = 91234567890123L;
    private static final long SAM = 43L;
    private static final long GROUP = 77L;
    private TaApplication mApp;

    @Before
    public void setUp() {
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        // The user id is set before any chat opens, because the conversation queries below are
        // keyed on ME.
        SPUtils.setKeyUserId(mApp, ME);
        // Sam must exist as a member before his chat is opened.
        DBMemberManager.get(mApp).insert(new DBMember(SAM, "Sam", 2, "", 0, 0, 0, true, 0L, true));
    }

    @Test
    public void textIsStoredListedDoneAndTransmitted() throws Exception {
        // firstMessage reads the first frame this radio receives, so the radio must exist before
        // the send.
        RadioStandIn radio = new RadioStandIn(mApp);
        connect(mApp);
        ChatActivity activity = open(SAM, false).get();
        ((TextView) activity.findViewById(R.id.et_sendtext)).setText("Meet at the north gate");
        activity.findViewById(R.id.iv_send).performClick();

        byte[] sent = firstMessage(radio);
        // The eight bytes from offset 11 of the sent frame must carry the recipient's id.
        assertEquals(SAM, idAt(sent, 11));
        assertEquals("Meet at the north gate", textOf(sent));
        DBChat stored = DBChatManager.get(mApp).queryByConversation(SAM, ME, false).get(0);
        assertEquals("Meet at the north gate", stored.getMsg());
        ListView list = activity.findViewById(R.id.lv_chat_content);
        // The send completes later than the click, so this polls until the last row reaches state
        // 3 before checking the row.
        waitFor(() -> ((ChatShowItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getState() == 3);
        // A null convertView makes the adapter build a fresh row from the current item state.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ll_textright_wait).getVisibility());
    }

    @Test
    public void aLocationAttachWithoutAWaypointIsNotSent() throws Exception {
        // Created as in the send test, though nothing is read from it; only the store is checked.
        new RadioStandIn(mApp);
        connect(mApp);
        ChatActivity activity = open(SAM, false).get();
        // Type 5 is sent like a waypoint (2), but the chat does not read a waypoint from it.
        MethodUtil.sendBroadcast(mApp, DBChatManager.CHAT_ATTACH, 5,
                GsonUtil.get().objectToJson(new DBWaypoint("Camp", -7400000, 4000000, ME, false)));
        // Delivers the attach broadcast before the send click, so the attachment is already in
        // place when sending.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_send).performClick();
        // With no waypoint read from type 5, the send stores nothing for the conversation.
        assertTrue(DBChatManager.get(mApp).queryByConversation(SAM, ME, false).isEmpty());
    }

    @Test
    public void attachedTrackIsTheTappedOneAndShoutDoesNotStick() {
        SPUtils.setKeyUserPhoneNumber(mApp, "5550100");
        // New lake is inserted second, yet row 0 must be New lake, and tapping row 0 must attach
        // that same track.
        DBTrackManager.get(mApp).insert(new DBTrack("Old ridge", 1.0, 1.0, 1.0, 1.0, "uuid-old", 1, false));
        DBTrackManager.get(mApp).insert(new DBTrack("New lake", 1.0, 1.0, 1.0, 1.0, "uuid-new", 2, false));

        // The chat opened with id 0 shows the track cover when its track button is tapped.
        ActivityController<ChatActivity> shout = open(0L, false);
        shout.get().findViewById(R.id.iv_track).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shout.get().findViewById(R.id.rl_cover_tracks).getVisibility());
        // Fully destroyed first, so the GONE cover below proves that nothing from this chat
        // carries into the next one.
        shout.pause().stop().destroy();

        ChatActivity activity = open(SAM, false).get();
        activity.findViewById(R.id.iv_track).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cover_tracks).getVisibility());
        ListView tracks = activity.findViewById(R.id.lv_track);
        assertEquals("New lake", ((TrackMesssageItem) tracks.getAdapter().getItem(0)).getName());
        tracks.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New lake", ((TextView) activity.findViewById(R.id.tv_attachname)).getText().toString());
    }

    @Test
    public void clearingHistoryEmptiesOnlyThisConversation() {
        long kim = 44L, club = 78L, now = System.currentTimeMillis();
        // The 0x20 rows are kim's direct messages. The 0x40 row is kim's message to club.
        DBChatManager.get(mApp).insert(chat(kim, ME, 0x20, 5001, "Hi", now));
        DBChatManager.get(mApp).insert(chat(ME, kim, 0x20, 5002, "Hello", now + 1));
        DBChatManager.get(mApp).insert(chat(kim, club, 0x40, 5003, "Hello club", now + 2));
        DBTalkManager.get(mApp).save(new DBTalk(kim, "Hello", now + 1, 0, 0x20, false, true, ME));
        ChatActivity activity = open(kim, false).get();
        ListView list = activity.findViewById(R.id.lv_chat_content);
        // All three rows are listed, including kim's message to club.
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 of the title bar menu clears the history.
        menu(activity, 1);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DBChatManager.get(mApp).queryByConversation(kim, ME, false).isEmpty());
        // kim's message in the club's conversation stays
        assertEquals(1, DBChatManager.get(mApp).queryByConversation(club, ME, true).size());
    }

    /** The empty-text notice's 3 s timer closes that notice, not a dialog the user opened after it. */
    @Test
    public void theEmptyTextNoticeClosesItselfNotTheDialogAfterIt() throws Exception {
        ChatActivity activity = open(SAM, false).get();
        // An empty text box makes the send show the empty-text notice.
        activity.findViewById(R.id.iv_send).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.dialog_content_content_null), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirm dialog is opened after the notice is dismissed, while the notice's timer is
        // still pending.
        activity.findViewById(R.id.iv_more).performClick();
        ListView items = shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.lv_more);
        items.performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // The sleep runs past the 3 s timer, and idle then runs the timer's callback before the
        // check.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isShowing());
    }

    @Test
    public void leavingAGroupRemovesIt() {
        // ME, SAM and 50 are all members, so the group has a talk entry, a chat row and a group
        // row to remove.
        DBGroupManager.get(mApp).insert(new DBGroup(GROUP, 50L, "Hikers", 1, "", Arrays.asList(
                new ListMidsConverter.Mids(ME, 1), new ListMidsConverter.Mids(SAM, 1), new ListMidsConverter.Mids(50L, 1)), false));
        DBTalkManager.get(mApp).save(new DBTalk(GROUP, "Hello group", 1L, 0, 0x40, true, false, SAM));
        DBChatManager.get(mApp).insert(chat(SAM, GROUP, 0x40, 5004, "Hello group", 1L));
        ChatActivity activity = open(GROUP, true).get();

        // Row 2 of the title bar menu leaves the group.
        menu(activity, 2);
        assertTrue(activity.isFinishing());
        assertNull(DBGroupManager.get(mApp).queryByGroupId(GROUP));
        assertNull(DBTalkManager.get(mApp).queryByToId(GROUP));
        assertTrue(DBChatManager.get(mApp).queryByConversation(GROUP, ME, true).isEmpty());
    }

    /**
     * The activity reads the "memberid" and "isGroup" extras. After setup, idle drains posted work
     * so lists are loaded before returning.
     */
    private ActivityController<ChatActivity> open(long id, boolean isGroup) {
        Intent intent = new Intent(mApp, ChatActivity.class).putExtra("memberid", id).putExtra("isGroup", isGroup);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks a row of the title bar's menu and confirms the dialog it asks. */
    private static void menu(ChatActivity activity, int position) {
        activity.findViewById(R.id.iv_more).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_more);
        // The position is also passed as the row id.
        items.performItemClick(null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DBChat chat(long from, long to, int type, int msgId, String text, long time) {
        // The direction field is 2 for rows sent by ME and 1 otherwise. For example, chat(ME, kim,
        // …) gets 2 and chat(kim, ME, …) gets 1.
        return new DBChat(from, to, type, -18000000, -18000000, msgId, text, null, time, from == ME ? 2 : 1, 3, -1L, null);
    }
}
