package com.alvonor.talkabout.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.service.TrackService;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.gpx.GPXParser;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps tab's jobs, pressed as a user presses them, on the map SDK stand-in with fixes fed
 * through Robolectric's location shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /** Hosts the maps tab under a tab bar and merges a new intent's extras as MainActivity does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TabLayout tabs = new TabLayout(this);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            root.addView(tabs);
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(content.getId(), MapsFragment.newInstance(tabs)).commit();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            getIntent().putExtras(intent);
        }
    }

    private static final double LAT = 40.0;
    private static final double LNG = -74.0;

    private Application mApp;
    private LocationManager mLocationManager;
    private ActivityController<Host> mController;
    private MapView mMapView;
    private MapboxMap mMap;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mLocationManager = (LocationManager) mApp.getSystemService(LocationManager.class);
        shadowOf(mLocationManager).setLocationEnabled(true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The database managers outlive a test; every test starts from empty tables.
        DBTrackManager.get(mApp).deleteAll();
        DBWaypointManager.get(mApp).deleteAll();
        DBGeoFenceManager.get(mApp).deleteAll();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            PopupWindowUtils.dismiss();
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void startsWithoutLocationPermission() {
        start();
        assertNotNull(mMap);
    }

    @Test
    public void recordingFixesAndSavingStoresTheTrackAndItsGpx() throws Exception {
        double[][] points = {{LAT, LNG, 10}, {LAT + 0.001, LNG, 12}, {LAT + 0.002, LNG + 0.001, 15}};
        startWithTrackService();
        DBTrack track = recordAndSave(points);

        float[] segment = new float[1];
        double distance = 0;
        for (int i = 1; i < points.length; i++) {
            Location.distanceBetween(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1], segment);
            distance += segment[0];
        }
        assertEquals(distance, track.getDistance(), 0.01);
        List<Waypoint> saved;
        try (InputStream in = new FileInputStream(new File(MethodUtil.getTrackgpxPath() + track.getUUID() + ".gpx"))) {
            saved = new GPXParser().parseGPX(in).getTracks().iterator().next().getTrackSegments().get(0).getWaypoints();
        }
        assertEquals(points.length, saved.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i][0], saved.get(i).getLatitude(), 1e-7);
            assertEquals(points[i][1], saved.get(i).getLongitude(), 1e-7);
            assertEquals(points[i][2], saved.get(i).getElevation(), 1e-7);
        }
    }

    @Test
    public void aSaveWindowClosedUnsavedLeavesNothingToTheNextRecording() {
        startWithTrackService();
        record(new double[][]{{LAT + 1, LNG}, {LAT + 1.01, LNG}, {LAT + 1.02, LNG}});
        popupClick(R.id.bt_track_stop);
        shadowOf(mApp).getLatestPopupWindow().dismiss();
        idle();

        double[][] points = {{LAT, LNG, 0}, {LAT + 0.001, LNG, 0}, {LAT + 0.002, LNG, 0}};
        DBTrack track = recordAndSave(points);
        float[] whole = new float[1];
        Location.distanceBetween(LAT, LNG, LAT + 0.002, LNG, whole);
        assertEquals(whole[0], track.getDistance(), 0.1);
    }

    @Test
    public void aDroppedPinIsSavedAtTheMapCentre() {
        grantAll();
        start();
        click(R.id.iv_waypoints);
        click(R.id.bt_pin_set);
        popupClick(R.id.bt_lp_save);

        List<DBWaypoint> pins = DBWaypointManager.get(mApp).queryAll();
        assertEquals(1, pins.size());
        LatLng centre = centre();
        assertEquals(centre.getLatitude() * 100000, pins.get(0).getLat(), 5);
        assertEquals(centre.getLongitude() * 100000, pins.get(0).getLon(), 5);
    }

    @Test
    public void aSetGeofenceStoresItsCornersAndAlertsOnceOnLeaving() {
        grantAll();
        start();
        click(R.id.iv_geofence);
        click(R.id.bt_genfence_right);
        float side = Math.min(mMapView.getWidth(), mMapView.getHeight());
        LatLng leftTop = mMap.getProjection().fromScreenLocation(new PointF(side * 0.1f, side * 0.1f));
        LatLng rightBottom = mMap.getProjection().fromScreenLocation(new PointF(side - side * 0.1f, side - side * 0.1f));
        DBGeoFence fence = DBGeoFenceManager.get(mApp).query();
        assertEquals((int) (leftTop.getLatitude() * 100000), fence.getLeftTopLat());
        assertEquals((int) (leftTop.getLongitude() * 100000), fence.getLefTopLng());
        assertEquals((int) (rightBottom.getLatitude() * 100000), fence.getRightBottomLat());
        assertEquals((int) (rightBottom.getLongitude() * 100000), fence.getRightBottomLng());

        click(R.id.bt_genfence_left);
        assertEquals(1, mMap.getPolygons().size());
        fix((leftTop.getLatitude() + rightBottom.getLatitude()) / 2, (leftTop.getLongitude() + rightBottom.getLongitude()) / 2, 0);
        fix(rightBottom.getLatitude() - 1, rightBottom.getLongitude() + 1, 0);
        fix(rightBottom.getLatitude() - 2, rightBottom.getLongitude() + 2, 0);
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && mApp.getString(R.string.dialog_content_geofence_alert)
                    .equals(((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString())) {
                alerts++;
            }
        }
        assertEquals(1, alerts);
    }

    @Test
    public void aJumpOfType98CentresTheCameraOnThePin() {
        grantAll();
        start();
        Intent jump = new Intent(mApp, Host.class).putExtra("type", 98)
                .putExtra("waypoint", new DBWaypoint("Camp", -7312345, 4112345, 0L, false));
        // A resumed singleTop activity is paused around onNewIntent, as the platform does.
        mController.pause().newIntent(jump).resume();
        idle();
        assertEquals(41.12345, centre().getLatitude(), 1e-6);
        assertEquals(-73.12345, centre().getLongitude(), 1e-6);
    }

    @Test
    public void membersMarkersFollowTheStoredSelection() {
        DBMemberManager.get(mApp).insert(new DBMember(7001L, "Ann", 0, null, 4000100, -7400100, 0, false, 0L, true));
        grantAll();
        start();
        click(R.id.iv_viewMember);
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
        ((CheckBox) popup.findViewById(R.id.member_show_hide_checkbox)).setChecked(true);
        ListView list = popup.findViewById(R.id.lv_viewmember);
        CheckBox tick = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_member_checkbox);

        tick.setChecked(true);
        assertEquals(1, markersTitled("Ann").size());
        assertEquals(40.001, markersTitled("Ann").get(0).getPosition().getLatitude(), 1e-9);
        tick.setChecked(false);
        assertEquals(0, markersTitled("Ann").size());
    }

    private DBTrack recordAndSave(double[][] points) {
        record(points);
        popupClick(R.id.bt_track_stop);
        ((EditText) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_track_new)).setText("Walk");
        popupClick(R.id.bt_save);
        List<DBTrack> tracks = DBTrackManager.get(mApp).queryAll();
        assertEquals(1, tracks.size());
        assertEquals("Walk", tracks.get(0).getName());
        assertEquals(SPUtils.getKeyTrackRecordUUID(mApp), tracks.get(0).getUUID());
        return tracks.get(0);
    }

    private void record(double[][] points) {
        click(R.id.iv_mytrack);
        popupClick(R.id.bt_record);
        for (double[] point : points) {
            fix(point[0], point[1], point.length > 2 ? point[2] : 0);
        }
    }

    private void grantAll() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The map camera starts on the last fix; the host is shown and its map made ready. */
    private void start() {
        fix(LAT, LNG, 0);
        mController = Robolectric.buildActivity(Host.class).setup();
        idle();
        mMapView = mController.get().findViewById(R.id.mapView);
        mMapView.getMapAsync(map -> mMap = map);
        idle();
    }

    /** TrackRecordManager's bind gets this running service, whose GPS updates feed the track. */
    private void startWithTrackService() {
        grantAll();
        start();
        TrackService service = Robolectric.setupService(TrackService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, TrackService.class), service.onBind(null));
    }

    /** One fix on both providers, 2 s after the last: the app listens to GPS and to the best provider. */
    private void fix(double lat, double lng, double alt) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAltitude(alt);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(mLocationManager).simulateLocation(location);
        }
        idle();
    }

    private LatLng centre() {
        return mMap.getProjection().fromScreenLocation(new PointF(mMapView.getWidth() / 2f, mMapView.getHeight() / 2f));
    }

    private List<Marker> markersTitled(String title) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                found.add(marker);
            }
        }
        return found;
    }

    private void click(int id) {
        assertTrue(mController.get().findViewById(id).performClick());
        idle();
    }

    private void popupClick(int id) {
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
