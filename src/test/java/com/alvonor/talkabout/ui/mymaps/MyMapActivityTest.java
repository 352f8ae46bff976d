package com.alvonor.talkabout.ui.mymaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.model.LocationPinItem;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest {

    @Test
    public void tappingASavedLocationStoresThePinAndOpensTheMapJump() {
        // nanoTime keeps the name unique, so the loop below matches only this row even if other
        // rows are stored.
        String name = "Camp " + System.nanoTime();
        DBWaypointManager.get(RuntimeEnvironment.getApplication())
                .insert(new DBWaypoint(name, 235000, 4885000, 1L, false));

        MyMapActivity activity = Robolectric.setupActivity(MyMapActivity.class);
        ListView list = activity.findViewById(R.id.lv_locations);
        // Rows are matched by name rather than by position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((LocationPinItem) list.getAdapter().getItem(i)).getWaypoint().getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.rl_location_pin_content).performClick();
            }
        }

        // The constructor takes 235000 before 4885000, but 4885000 is read back as latitude and
        // 235000 as longitude.
        assertEquals(4885000, SPUtils.getKeyToshowLocationPinLatitude(activity));
        assertEquals(235000, SPUtils.getKeyToshowLocationPinLongitude(activity));
        assertEquals(name, SPUtils.getKeyToshowLocationPinName(activity));
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
        // The default of -1 makes a missing "type" extra fail the check instead of passing as 0.
        assertEquals(98, jump.getIntExtra("type", -1));
        assertEquals(name, ((DBWaypoint) jump.getSerializableExtra("waypoint")).getName());
    }
}
