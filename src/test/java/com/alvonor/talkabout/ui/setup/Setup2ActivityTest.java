package com.alvonor.talkabout.ui.setup;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.view.View;

import com.alvonor.talkabout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.alvonor.talkabout.ui.setup.SetupSteps.next;
import static com.alvonor.talkabout.ui.setup.SetupSteps.phoneReady;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Setup2ActivityTest {

    @Test
    public void nextAsksForWhatIsMissingOneAtATime() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = app.getSystemService(LocationManager.class);
        phoneReady();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Setup2Activity step2 = Robolectric.buildActivity(Setup2Activity.class).setup().get();
        View next = step2.findViewById(R.id.bt_next);

        // Each tap reports only the first missing item: Bluetooth, then GPS, then location
        // permission.
        next.performClick();
        assertEquals(step2.getString(R.string.dialog_content_turn_on_ble), message());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        next.performClick();
        assertEquals(step2.getString(R.string.dialog_content_turn_on_gps), message());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        next.performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(step2).getLastRequestedPermission().requestedPermissions);
        // While the permission is missing, the step does not move on.
        assertFalse(step2.isFinishing());
        // Cleared so the check below sees only an activity started after the grant.
        shadowOf(app).clearNextStartedActivities();

        // Fine location alone is enough; coarse stays denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        next.performClick();
        next(Setup3Activity.class);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
