package com.alvonor.talkabout.ui.setup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the phone as the jobs assume it, and following the screens as they open each other.
 */
public class SetupSteps {

    /** Bluetooth on, location on and granted. */
    public static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth scanning on Android needs location switched on and granted, so these settings
        // are in place before any setup screen starts.
        BluetoothAdapter.getDefaultAdapter().enable();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the screen that the app asked for last, as the system would; it must be of the expected class. */
    public static <T extends Activity> T next(Class<T> expected) {
        // This takes the intent off the queue of started screens, so each call moves one screen
        // on; if nothing was started, the intent is null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built from the recorded intent, so it receives the extras the previous
        // screen put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps the positive (right) button of the dialog on screen. */
    public static void confirmDialog() {
        // This is the most recently created dialog, so an older dialog that is still showing is
        // not the one tapped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the dialog hands the click to its listener through the main looper
        ShadowLooper.idleMainLooper();
    }
}
