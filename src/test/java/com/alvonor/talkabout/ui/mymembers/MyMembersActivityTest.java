package com.alvonor.talkabout.ui.mymembers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.CreateGroupAdapter;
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
import com.alvonor.talkabout.model.GroupMemberItem;
import com.alvonor.talkabout.model.MyMemberItems;
import com.alvonor.talkabout.ui.main.chat.ChatActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.firstMessage;
import static com.alvonor.talkabout.AppSteps.idAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMembersActivityTest {
    private static final long ME = 90000000000001L;
    private static final long BOB = 90000000000002L;
    private static final long EVE = 90000000000003L;
    private TaApplication mApp;

    @Before
    public void setUp() {
        // The id set here is the one a created group must record as its owner.
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        SPUtils.setKeyUserId(mApp, ME);
        addMember(BOB, "Bob");
    }

    private void addMember(long id, String name) {
        DBMemberManager.get(mApp).insert(new DBMember(id, name, 2, "", -18000000, -18000000, 2, false, 0L, false));
    }

    private MyMembersActivity start(Intent intent) {
        // The intent's "type" extra picks the grid's mode, so it must be given before setup.
        return Robolectric.buildActivity(MyMembersActivity.class, intent).setup().get();
    }

    private void clickTile(MyMembersActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_members);
        // The tile view is built fresh from the adapter, so the click does not depend on the grid
        // having been laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectMemberOpensTheChatWithALongMemberId() {
        MyMembersActivity activity = start(new Intent(mApp, MyMembersActivity.class).putExtra("type", "SELECT_MEMBER"));
        // add-member tile, add-group tile, then Bob
        clickTile(activity, 2);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // getLongExtra gives the default 0 when the extra is missing or was put as an int, so only
        // a long id passes.
        assertEquals(BOB, chat.getLongExtra("memberid", 0));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(chat.getBooleanExtra("isGroup", true));
    }

    @Test
    public void createdGroupIsStoredWithOwnerAndPendingMembersAndInvitesGoOut() throws Exception {
        addMember(EVE, "Eve");
        // Created before linking, so every message sent after connect is captured.
        RadioStandIn radio = new RadioStandIn(mApp);
        connect(mApp);
        MyMembersActivity activity = start(new Intent(mApp, MyMembersActivity.class));
        // Position 1 is the add-group tile.
        clickTile(activity, 1);
        ((android.widget.EditText) activity.findViewById(R.id.et_group_name)).setText("Hikers");
        GridView chosen = activity.findViewById(R.id.gv_group_members);
        // The first tile of the chosen-members grid opens the member picker for a result.
        chosen.getAdapter().getView(0, null, chosen).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateGroupAdapter.REQUEST_CODE_SELECT_MEMBER_TO_GROUP, picker.requestCode);
        assertEquals("createGroup", picker.intent.getStringExtra("mean"));
        List<GroupMemberItem> all = (List<GroupMemberItem>) picker.intent.getSerializableExtra("memberlist");
        for (GroupMemberItem item : all) {
            item.setSelected(true);
        }
        // Returns the whole list with every entry ticked, the same shape the picker activity
        // returns.
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("memberlist", (Serializable) new ArrayList<>(all)));
        activity.findViewById(R.id.bt_create_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<DBGroup> groups = DBGroupManager.get(mApp).queryAll();
        assertEquals(1, groups.size());
        DBGroup group = groups.get(0);
        assertEquals("Hikers", group.getName());
        assertEquals(ME, group.getOwner().longValue());
        // Two entries, Bob and Eve; the owner is not among them. Status 0 on both marks them as
        // pending.
        assertEquals(2, group.getMidslist().size());
        assertEquals(0, group.getMidslist().get(0).getStatus());
        assertEquals(0, group.getMidslist().get(1).getStatus());
        // the invite goes to the group: its member count, then each member's 6-byte id
        byte[] invite = firstMessage(radio);
        // Offsets follow from 6-byte ids: the group id fills bytes 11-16, the count is byte 17,
        // Bob fills 18-23 and Eve 24-29.
        assertEquals((long) group.getGroupid(), idAt(invite, 11));
        assertEquals(2, invite[17]);
        assertEquals(BOB, idAt(invite, 18));
        assertEquals(EVE, idAt(invite, 24));
        // stored once: one group-change broadcast
        assertEquals(1, shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> DBGroupManager.GROUP_CHANGE.equals(i.getAction())).count());
        // back on the grid, which now shows the group after the two add tiles
        GridView grid = activity.findViewById(R.id.gv_members);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Position 2, because the two add tiles come first.
        assertEquals("Hikers", ((MyMemberItems) grid.getAdapter().getItem(2)).getName());
    }

    @Test
    public void deletingAMemberRemovesItsConversationOnly() {
        long groupId = 12345L;
        DBChatManager chats = DBChatManager.get(mApp);
        // The two rows between ME and BOB, in both directions, are Bob's conversation and must
        // both go.
        chats.insert(new DBChat(ME, BOB, 0x20, -18000000, -18000000, 1, "hi Bob", null, 1L, 2, 3, -1L, ""));
        chats.insert(new DBChat(BOB, ME, 0x20, -18000000, -18000000, 2, "hi", null, 2L, 1, 0, -1L, ""));
        // A row from Bob addressed to the group id. The group query below expects it to remain.
        chats.insert(new DBChat(BOB, groupId, 0x40, -18000000, -18000000, 3, "to all", null, 3L, 1, 0, -1L, ""));
        DBTalkManager.get(mApp).save(new DBTalk(BOB, "hi", 2L, 1, 0x20, false, false, BOB));

        MyMembersActivity activity = start(new Intent(mApp, MyMembersActivity.class));
        // The first click enters delete mode. The second, after choosing Bob, asks for
        // confirmation.
        activity.findViewById(R.id.tv_delete).performClick();
        // delete mode shows no add tiles: Bob is first
        clickTile(activity, 0);
        activity.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DBMemberManager.get(mApp).queryByMemberId(BOB));
        // false selects a one-to-one conversation, which covers both directions between ME and
        // BOB.
        assertTrue(chats.queryByConversation(ME, BOB, false).isEmpty());
        assertNull(DBTalkManager.get(mApp).queryByToId(BOB));
        // Bob's message in a group conversation stays with the group.
        assertEquals(1, chats.queryByConversation(groupId, 0, true).size());
    }
}
