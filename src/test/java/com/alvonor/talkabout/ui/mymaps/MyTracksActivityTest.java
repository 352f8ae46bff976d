package com.alvonor.talkabout.ui.mymaps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBLocation;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.model.MyTrackItem;
import com.alvonor.talkabout.utils.MethodUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyTracksActivityTest {

    @Test
    public void deletingATrackRemovesItsRowPointsAndGpxFile() throws Exception {
        // A fresh UUID keeps this track's row, points and file apart from any others.
        String uuid = "Track_" + MethodUtil.getUUID();
        DBTrackManager.get(RuntimeEnvironment.getApplication())
                .insert(new DBTrack("Morning", 1200.0, 20.0, 3600.0, 40.0, uuid, 2, false));
        DBLocationManager.get(RuntimeEnvironment.getApplication())
                .insertLocation(new DBLocation(uuid, 2.35, 48.85, 35.0, 1700000000000L));
        File gpx = new File(MethodUtil.getTrackgpxPath() + uuid + ".gpx");
        // The non-short-circuit | runs both calls. The check fails only if the directory and the
        // file both already existed.
        assertTrue(gpx.getParentFile().mkdirs() | gpx.createNewFile());
        // Confirms the row exists before the delete, so the null check afterwards shows a real
        // removal.
        assertNotNull(DBTrackManager.get(RuntimeEnvironment.getApplication()).queryByTrackUUID(uuid));

        MyTracksActivity activity = Robolectric.setupActivity(MyTracksActivity.class);
        // Enters delete mode before the row checkboxes are ticked.
        activity.findViewById(R.id.iv_track_delete).performClick();
        ListView list = activity.findViewById(R.id.lv_tracks);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uuid.equals(((MyTrackItem) list.getAdapter().getItem(i)).getTrack().getUUID())) {
                ((CheckBox) list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.cb_track_check_delete_item)).performClick();
            }
        }
        activity.findViewById(R.id.bt_track_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains any work posted by the delete before the row, the points and the file are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DBTrackManager.get(activity).queryByTrackUUID(uuid));
        assertTrue(DBLocationManager.get(activity).getLocationByTrackUUID(uuid).isEmpty());
        assertFalse(gpx.exists());
        // The list must also drop the row, not only the database.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(uuid.equals(((MyTrackItem) list.getAdapter().getItem(i)).getTrack().getUUID()));
        }
    }
}
