package com.alvonor.talkabout.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.firstMessage;
import static com.alvonor.talkabout.AppSteps.idAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectMembersActivityTest {
    private static final long BOB = 90000000000002L;

    @Test
    public void sharingAPinSendsItAndLeavesTheMapSelectionAsItWas() throws Exception {
        TaApplication app = (TaApplication) RuntimeEnvironment.getApplication();
        // Own id, different from Bob's, so the list shows Bob as a member to pick.
        SPUtils.setKeyUserId(app, 90000000000001L);
        // Bob is the only member stored, so he is at adapter position 0.
        DBMemberManager.get(app).insert(new DBMember(BOB, "Bob", 2, "", -18000000, -18000000, 2, false, 0L, true));
        // Both map selections are set beforehand. The test checks that sharing leaves them
        // unchanged.
        SPUtils.setKeyMembersMarkerID(app, "5#");
        SPUtils.setKeyGroupsMarkerID(app, "7#");
        // The radio has to exist before connect waits on it.
        RadioStandIn radio = new RadioStandIn(app);
        connect(app);

        Intent intent = new Intent(app, SelectMembersActivity.class).putExtra("type", 103)
                .putExtra("waypoint", new DBWaypoint("Camp", 235000, 4885000, 90000000000001L, true));
        SelectMembersActivity activity = Robolectric.buildActivity(SelectMembersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_members_list);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_member_check).performClick();
        activity.findViewById(R.id.bt_select_members_done).performClick();

        // Done sends and closes the screen.
        assertTrue(activity.isFinishing());
        byte[] sent = firstMessage(radio);
        // a location pin (2) to one member (0x20), addressed to Bob
        assertEquals(0x22, sent[0]);
        // Offset 11 is the recipient field.
        assertEquals(BOB, idAt(sent, 11));
        assertEquals("5#", SPUtils.getKeyMembersMarkerID(app));
        assertEquals("7#", SPUtils.getKeyGroupsMarkerID(app));
    }
}
