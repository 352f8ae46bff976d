package com.alvonor.talkabout.ui.mymembers;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.GroupMemberItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectGroupMembersActivityTest {

    @Test
    public void doneReturnsTheWholeListWithItsTicks() {
        List<GroupMemberItem> members = new ArrayList<>();
        // Ann starts ticked and Bob unticked, so both clicks below flip a state.
        members.add(new GroupMemberItem(2L, "Ann", 1, "", true, true));
        members.add(new GroupMemberItem(3L, "Bob", 2, "", false, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectGroupMembersActivity.class)
                .putExtra("memberlist", (Serializable) members).putExtra("mean", "createGroup");
        SelectGroupMembersActivity activity = Robolectric.buildActivity(SelectGroupMembersActivity.class, intent)
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_members_list);
        // A RecyclerView makes no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // untick Ann, tick Bob
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_member_check).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_member_check).performClick();
        activity.findViewById(R.id.bt_select_members_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<GroupMemberItem> result = (List<GroupMemberItem>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("memberlist");
        // The unticked Ann is returned too. The caller reads the ticks rather than the list
        // length.
        assertEquals(2, result.size());
        assertFalse(result.get(0).isSelected());
        assertTrue(result.get(1).isSelected());
    }
}
