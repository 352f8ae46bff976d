package com.alvonor.talkabout.ui.main;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.TalkShowItem;
import com.alvonor.talkabout.ui.about.AboutActivity;
import com.alvonor.talkabout.ui.appsettings.AppSettingActivity;
import com.alvonor.talkabout.ui.bluetoothConnection.BluetoothConnectionActivity;
import com.alvonor.talkabout.ui.helpandsupport.HelpSupportActivity;
import com.alvonor.talkabout.ui.mymaps.MyMapActivity;
import com.alvonor.talkabout.ui.mymembers.MyMembersActivity;
import com.alvonor.talkabout.ui.mymembers.MyselfActivity;
import com.alvonor.talkabout.ui.radiosettings.RadioSettingActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.message;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: drawer header, drawer rows, and the conversation list of the chat tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A 14-digit id, beyond int range, so it has to stay a long. The header shows it as "ID:
     * 91234567890123".
     */
    private static final long ME = 91234567890123L;
    private TaApplication mApp;
    private RadioStandIn mRadio;

    @Before
    public void setUp() throws Exception {
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        // A radio is created for every test, including the drawer test that never connects.
        mRadio = new RadioStandIn(mApp);
        SPUtils.setKeyUserId(mApp, ME);
        SPUtils.setKeyUserName(mApp, "Alex");
    }

    @Test
    public void drawerHeaderShowsUserChannelAndBatteryBars() throws Exception {
        // Connect before building the screen so the header comes up in the connected state.
        connect(mApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) activity.findViewById(R.id.main_navigation_view)).getHeaderView(0);
        TextView channel = header.findViewById(R.id.tv_channel);
        ImageView bars = header.findViewById(R.id.iv_blesign);
        // The channel text arrives only after the radio reports, so the test waits for it before
        // the other checks.
        waitFor(() -> "Channel 5 - 3".equals(channel.getText().toString()));
        assertEquals("Alex", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID: " + ME, ((TextView) header.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(mApp.getString(R.string.ble_upper_status_connected),
                ((TextView) header.findViewById(R.id.tv_status)).getText().toString());

        // the radio reports 42 %: two bars
        mRadio.notifyPhone(RadioStandIn.frame(0xCE, (byte) 42, (byte) 70), 20);
        // The bar drawable changes after the report is handled, so the test waits on its resource
        // id.
        waitFor(() -> shadowOf(bars.getDrawable()).getCreatedFromResId() == R.mipmap.drawer_radio_bar2);
        assertEquals(View.VISIBLE, bars.getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) activity.findViewById(R.id.main_navigation_view)).getHeaderView(0);
        int[] rows = {R.id.rl_myself, R.id.rl_my_member, R.id.rl_my_map, R.id.rl_app_setting,
                R.id.rl_radio_setting, R.id.rl_conection, R.id.rl_helpsupport, R.id.rl_about};
        // Paired with rows by index, so both arrays must keep the same length and order.
        Class<?>[] screens = {MyselfActivity.class, MyMembersActivity.class, MyMapActivity.class,
                AppSettingActivity.class, RadioSettingActivity.class, BluetoothConnectionActivity.class,
                HelpSupportActivity.class, AboutActivity.class};
        // Each getNextStartedActivity consumes one start, so each pass checks only the click it
        // made.
        for (int i = 0; i < rows.length; i++) {
            header.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void messageFromTheRadioShowsAsUnreadConversation() throws Exception {
        // Sam (id 43) is stored before the message arrives, so the row can show "Sam:" in front of
        // the text.
        DBMemberManager.get(mApp).insert(new DBMember(43L, "Sam", 2, "", 0, 0, 0, true, 0L, true));
        connect(mApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is filled first, so the new message has to update an existing list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_chat);

        // A message from member 43 to ME, received over the air.
        mRadio.receiveFromAir(message(0x20, 3001, 43L, ME, "Coming down the ridge"));
        // The row appears after the message is handled; row() returns -1 until then.
        waitFor(() -> row(list, 43L) >= 0);
        // A null convertView makes the adapter build a fresh row to inspect.
        View row = list.getAdapter().getView(row(list, 43L), null, list);
        assertEquals("Sam:Coming down the ridge", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_count).getVisibility());
    }

    /** The list position of the conversation with that id, or -1. */
    private static int row(ListView list, long id) {
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the list is set up, so the loop guards it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The "add new member" entry is skipped whatever its id, because it is not a
            // conversation.
            if (item instanceof TalkShowItem && !((TalkShowItem) item).isAddNewMember()
                    && ((TalkShowItem) item).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
