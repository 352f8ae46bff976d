package com.alvonor.talkabout.ui.bluetoothConnection;

import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.ui.setup.Setup4Activity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static com.alvonor.talkabout.ui.setup.SetupSteps.confirmDialog;
import static com.alvonor.talkabout.ui.setup.SetupSteps.next;
import static com.alvonor.talkabout.ui.setup.SetupSteps.phoneReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionActivityTest {

    @Test
    public void unpairClearsTheRadioAndDisconnects() throws Exception {
        phoneReady();
        TaApplication app = (TaApplication) RuntimeEnvironment.getApplication();
        RadioStandIn radio = new RadioStandIn(app);
        // The stored address is the radio's, so connect(app) targets it.
        SPUtils.setKeyBleDeviceAddress(app, RadioStandIn.ADDRESS);
        connect(app);

        BluetoothConnectionActivity screen = Robolectric.buildActivity(BluetoothConnectionActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.tv_status);
        TextView battery = screen.findViewById(R.id.tv_battery);
        TextView unpair = screen.findViewById(R.id.tv_unpair);
        // Battery and status arrive after connecting, so nothing is asserted until "80%" is shown.
        waitFor(() -> "80%".equals(battery.getText().toString()));
        assertEquals(screen.getString(R.string.ble_lower_status_connected), status.getText().toString());

        unpair.performClick();
        confirmDialog();

        // Disconnecting finishes after the click returns, so the stored values are read only once
        // the status is 0.
        waitFor(() -> app.getConnectStatus() == 0);
        // Unpairing resets the address, model and version to "" and the battery to -1.
        assertEquals("", SPUtils.getKeyBleDeviceAddress(app));
        assertEquals(-1, SPUtils.getRadioBatteryPercent(app));
        assertEquals("", SPUtils.getRadioModelName(app));
        assertEquals("", SPUtils.getRadioVersionName(app));
        assertEquals(screen.getString(R.string.ble_status_not_applicable), status.getText().toString());
        assertEquals(screen.getString(R.string.ble_status_not_applicable), battery.getText().toString());
        assertEquals(screen.getString(R.string.activity_bleconn_pair), unpair.getText().toString());

        // Pair finds the radio again through Setup4, which comes back here instead of going on with setup
        unpair.performClick();
        Setup4Activity pairing = next(Setup4Activity.class);
        radio.appearInScan();
        waitFor(pairing::isFinishing);
        // Setup4 finishes without starting another screen, so the setup flow does not go on.
        assertNull(shadowOf(pairing).getNextStartedActivity());
        assertEquals(RadioStandIn.ADDRESS, SPUtils.getKeyBleDeviceAddress(app));
        // Reconnecting happens in the background, so the test waits for the status text.
        waitFor(() -> screen.getString(R.string.ble_lower_status_connected).equals(status.getText().toString()));
    }
}
