package com.alvonor.talkabout.ui.mymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.model.OfflineItem;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsActivityTest {

    /**
     * A field rather than a local, so the region callback can assign it.
     */
    private OfflineRegion[] mRegions;

    @Test
    public void newAreaDownloadsIsListedAndDeleted() {
        ActivityController<OfflineMapsActivity> list = Robolectric.buildActivity(OfflineMapsActivity.class).setup();
        list.get().findViewById(R.id.rl_search).performClick();
        // The search screen is started for a result, so it is built from the same intent the list
        // screen sent.
        Intent search = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        SearchMapsActivity searchActivity = Robolectric.buildActivity(SearchMapsActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // nanoTime keeps the area name unique, so queryByName.get(0) is this download.
        String name = "Lake " + System.nanoTime();
        ((EditText) searchActivity.findViewById(R.id.et_offline_name)).setText(name);
        searchActivity.findViewById(R.id.bt_offline_download).performClick();

        // Pause and resume make the list screen reload after the download starts.
        list.pause().resume();
        // Three seconds of looper time let the download reach 100 percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DBOfflineMap map = DBOfflineMapManager.get(list.get()).queryByName(name).get(0);
        assertEquals(100, (int) map.getPercentage());
        ListView listView = list.get().findViewById(R.id.lv_offlinemaps);
        // Stays -1 if no row matches, and getView(-1) then fails.
        int row = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (map.getUUID().equals(((OfflineItem) listView.getAdapter().getItem(i)).getUUID())) {
                row = i;
            }
        }
        TextView status = listView.getAdapter().getView(row, null, listView).findViewById(R.id.tv_om_item_status);
        // startsWith, because the status text can continue after the completion label.
        assertEquals(true, status.getText().toString().startsWith(list.get().getString(R.string.activity_offline_complete)));

        // Enters delete mode before the row's checkbox is ticked.
        list.get().findViewById(R.id.iv_om_delete).performClick();
        ((CheckBox) listView.getAdapter().getView(row, null, listView).findViewById(R.id.bt_om_item_delete)).performClick();
        list.get().findViewById(R.id.bt_om_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DBOfflineMapManager.get(list.get()).queryMapByUUID(map.getUUID()));
        // The region list arrives through a callback that idle delivers. If onError runs instead,
        // mRegions stays null and the length check throws.
        OfflineManager.getInstance(list.get()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                mRegions = offlineRegions;
            }

            @Override
            public void onError(String error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mRegions.length);
    }
}
