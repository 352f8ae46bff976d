package com.alvonor.talkabout.ui.mymembers;

import android.app.Application;
import android.widget.EditText;
import android.widget.GridView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.MyMemberItems;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMemberActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SPUtils.setKeyUserId(mApp, 90000000000001L);
        // Emptied so the grid below holds only the member this test adds.
        DBMemberManager.get(mApp).deleteAll();
    }

    private NewMemberActivity add(String id, String name) {
        NewMemberActivity activity = Robolectric.setupActivity(NewMemberActivity.class);
        ((EditText) activity.findViewById(R.id.et_member_id)).setText(id);
        ((EditText) activity.findViewById(R.id.et_member_name)).setText(name);
        activity.findViewById(R.id.bt_add_member).performClick();
        return activity;
    }

    @Test
    public void memberAddedByIdShowsInTheGridAndADuplicateIsRefused() {
        // Finishing signals that the member was accepted.
        assertTrue(add("90000000000007", "Cleo").isFinishing());

        MyMembersActivity members = Robolectric.setupActivity(MyMembersActivity.class);
        GridView grid = members.findViewById(R.id.gv_members);
        // the two add tiles, then Cleo
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Cleo", ((MyMemberItems) grid.getAdapter().getItem(2)).getName());

        // Same id under a different name. It must be refused, leave the screen open, and keep the
        // stored name.
        NewMemberActivity again = add("90000000000007", "Other");
        assertFalse(again.isFinishing());
        assertEquals(mApp.getString(R.string.new_member_refused), ShadowToast.getTextOfLatestToast());
        // Still "Cleo", so the refused entry overwrote nothing.
        assertEquals("Cleo", DBMemberManager.get(mApp).queryByMemberId(90000000000007L).getName());
    }
}
