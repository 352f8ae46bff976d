package com.alvonor.talkabout.service;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A paused recording stops the service: a stopped service must hand on no more fixes. */
@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {

    @Test
    public void fixesReachTheCallbackOnlyWhileTheServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before create, so the service can ask for location updates when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        ServiceController<TrackService> controller = Robolectric.buildService(TrackService.class).create();
        // The service goes to the foreground as soon as it is created.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // Reached through its binder, as a bound client would get it.
        TrackService service = ((TrackService.TrackBinder) controller.get().onBind(new Intent())).obtainService();
        List<Location> received = new ArrayList<>();
        service.setLocationCallback(received::add);

        simulateFix(locationManager, 40.0);
        simulateFix(locationManager, 40.001);
        // After destroy, the third fix must not reach the callback.
        controller.destroy();
        simulateFix(locationManager, 40.002);

        assertEquals(2, received.size());
        // The callback gets fixes in order, and the second one is the 40.001 fix.
        assertEquals(40.001, received.get(1).getLatitude(), 0);
    }

    private static void simulateFix(LocationManager locationManager, double latitude) {
        // Runs due main-looper work and moves the clock 2 s. The time stamps below are read after
        // this, so each fix is 2 s later than the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-74.0);
        location.setTime(System.currentTimeMillis());
        // Taken from SystemClock, which the looper's idleFor advances together with app time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Delivers the fix to listeners before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
