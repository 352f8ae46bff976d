package com.alvonor.talkabout.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.service.TrackService;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.ui.main.maps.GroupAndMemberSelectActivity;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NumberUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.gpx.GPXParser;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.models.Position;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.firstMessage;
import static com.alvonor.talkabout.AppSteps.idAt;
import static com.alvonor.talkabout.AppSteps.message;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps tab's jobs through MainActivity as the app joins it: set up (user id and name stored),
 * MainActivity opened as the launcher route opens it, the maps tab tapped, its buttons pressed, and
 * jumps delivered to the running singleTop MainActivity; fixes fed through Robolectric's location
 * shadows, the map on the map SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /**
     * LAT and LNG are the first fix that start() feeds, so the map camera opens there.
     */
    private static final long ME = 91234567890123L;
    private static final double LAT = 40.0;
    private static final double LNG = -74.0;

    private TaApplication mApp;
    private LocationManager mLocationManager;
    private ActivityController<MainActivity> mController;
    private MapView mMapView;
    /**
     * Set by the getMapAsync callback in start(), so it is null until start() has run.
     */
    private MapboxMap mMap;

    @Before
    public void setUp() {
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        SPUtils.setKeyUserId(mApp, ME);
        SPUtils.setKeyUserName(mApp, "Alex");
        mLocationManager = (LocationManager) mApp.getSystemService(LocationManager.class);
        // Location and both providers are on by default. Single tests switch them off to cover the
        // off cases.
        shadowOf(mLocationManager).setLocationEnabled(true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Tests that never call start() have no controller to tear down.
        if (mController != null) {
            // Any popup still open is closed before the activity goes.
            PopupWindowUtils.dismiss();
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void startsWithoutLocationPermission() {
        // No grantAll() here: the map must come up without location permission.
        start();
        assertNotNull(mMap);
    }

    @Test
    public void recordingFixesAndSavingStoresTheTrackAndItsGpx() throws Exception {
        // The third value is altitude in metres, which must reach the GPX elevation. 0.001° of
        // latitude is about 111 m, and the second step is about 140 m, so the track is roughly 251
        // m.
        double[][] points = {{LAT, LNG, 10}, {LAT + 0.001, LNG, 12}, {LAT + 0.002, LNG + 0.001, 15}};
        startWithTrackService();
        DBTrack track = recordAndSave(points);

        float[] segment = new float[1];
        double distance = 0;
        // The expected distance is the sum of distanceBetween over consecutive fixes, within 0.01
        // m.
        for (int i = 1; i < points.length; i++) {
            Location.distanceBetween(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1], segment);
            distance += segment[0];
        }
        assertEquals(distance, track.getDistance(), 0.01);
        List<Waypoint> saved;
        // The GPX file is named after the track's UUID and sits under getTrackgpxPath().
        try (InputStream in = new FileInputStream(new File(MethodUtil.getTrackgpxPath() + track.getUUID() + ".gpx"))) {
            saved = new GPXParser().parseGPX(in).getTracks().iterator().next().getTrackSegments().get(0).getWaypoints();
        }
        assertEquals(points.length, saved.size());
        for (int i = 0; i < points.length; i++) {
            // 1e-7 degrees is about a centimetre.
            assertEquals(points[i][0], saved.get(i).getLatitude(), 1e-7);
            assertEquals(points[i][1], saved.get(i).getLongitude(), 1e-7);
            assertEquals(points[i][2], saved.get(i).getElevation(), 1e-7);
        }
    }

    @Test
    public void aSaveWindowClosedUnsavedLeavesNothingToTheNextRecording() {
        startWithTrackService();
        // This first recording is 1° (about 111 km) north. Any fix that leaked into the next
        // recording would show up as a distance jump of that size.
        record(new double[][]{{LAT + 1, LNG}, {LAT + 1.01, LNG}, {LAT + 1.02, LNG}});
        popupClick(R.id.bt_track_stop);
        // The save window is closed without saving.
        shadowOf(mApp).getLatestPopupWindow().dismiss();
        idle();

        // All three points lie on one meridian, so the path length equals the straight
        // first-to-last distance, about 222 m.
        double[][] points = {{LAT, LNG, 0}, {LAT + 0.001, LNG, 0}, {LAT + 0.002, LNG, 0}};
        DBTrack track = recordAndSave(points);
        float[] whole = new float[1];
        Location.distanceBetween(LAT, LNG, LAT + 0.002, LNG, whole);
        assertEquals(whole[0], track.getDistance(), 0.1);
    }

    @Test
    public void aSavedTrackIsSharedOnlyByAPhoneUserWithNetwork() {
        // Position.fromCoordinates takes longitude first. The two stored fixes form the track's
        // line.
        DBTrackManager.get(mApp).insert(new DBTrack("Ridge", 1.0, 1.0, 1.0, 0.0, "Track_a", 0, true));
        DBLocationManager.get(mApp).insertLocation(Position.fromCoordinates(LNG, LAT, 0), "Track_a");
        DBLocationManager.get(mApp).insertLocation(Position.fromCoordinates(LNG, LAT + 0.001, 0), "Track_a");
        grantAll();
        start();
        // A track's marker is titled with its database id.
        tapOn(markersTitled(String.valueOf(DBTrackManager.get(mApp).queryAll().get(0).get_id())).get(0).getPosition());
        // This first share tap comes before any phone number is set.
        popupClick(R.id.iv_setting_track_share);
        SPUtils.setKeyUserPhoneNumber(mApp, "5551234");
        ConnectivityManager network = mApp.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after the offline tap.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        popupClick(R.id.iv_setting_track_share);
        // Covers both earlier taps: without a phone number and without a network, neither started
        // a screen.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        popupClick(R.id.iv_setting_track_share);
        Intent share = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SelectMembersActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(102, share.getIntExtra("type", -1));
        assertEquals("Track_a", ((DBTrack) share.getSerializableExtra("mytracks")).getUUID());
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
        // Stored coordinates are degrees × 100000 (40.0 → 4000000). A tolerance of 5 units is
        // 0.00005°.
        assertEquals(centre.getLatitude() * 100000, pins.get(0).getLat(), 5);
        assertEquals(centre.getLongitude() * 100000, pins.get(0).getLon(), 5);
    }

    @Test
    public void theShownPinIsSharedOnlyWithTheRadioLinked() throws Exception {
        // At that scale this is 40.001, -74.001.
        SPUtils.setKeyToshowLocationPinLatitude(mApp, 4000100);
        SPUtils.setKeyToshowLocationPinLongitude(mApp, -7400100);
        SPUtils.setKeyToshowLocationPinName(mApp, "Camp");
        grantAll();
        start();
        tapOn(markersTitled("Camp").get(0).getPosition());
        popupClick(R.id.iv_location_pin_info_share);
        // No radio is connected yet, so share starts nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        new RadioStandIn(mApp); // in reach
        connect(mApp);
        popupClick(R.id.iv_location_pin_info_share);
        Intent share = shadowOf(mApp).getNextStartedActivity();
        assertEquals(103, share.getIntExtra("type", -1));
        DBWaypoint pin = (DBWaypoint) share.getSerializableExtra("waypoint");
        // The shared pin keeps the stored scaled values unchanged.
        assertEquals(4000100, pin.getLat());
        assertEquals(-7400100, pin.getLon());
    }

    @Test
    public void aSetGeofenceStoresItsCornersAndAlertsOnceOnLeaving() {
        grantAll();
        start();
        click(R.id.iv_geofence);
        click(R.id.bt_genfence_right);
        // The fence square is inset by 10% of the shorter map side. For a 1000 px side it runs
        // from (100,100) to (900,900).
        float side = Math.min(mMapView.getWidth(), mMapView.getHeight());
        LatLng leftTop = mMap.getProjection().fromScreenLocation(new PointF(side * 0.1f, side * 0.1f));
        LatLng rightBottom = mMap.getProjection().fromScreenLocation(new PointF(side - side * 0.1f, side - side * 0.1f));
        DBGeoFence fence = DBGeoFenceManager.get(mApp).query();
        // The int cast truncates toward zero, so the expected values use the same truncation as
        // the stored corners.
        assertEquals((int) (leftTop.getLatitude() * 100000), fence.getLeftTopLat());
        assertEquals((int) (leftTop.getLongitude() * 100000), fence.getLefTopLng());
        assertEquals((int) (rightBottom.getLatitude() * 100000), fence.getRightBottomLat());
        assertEquals((int) (rightBottom.getLongitude() * 100000), fence.getRightBottomLng());

        click(R.id.bt_genfence_left);
        assertEquals(1, mMap.getPolygons().size());
        // One fix inside, then two fixes outside in a row. Leaving must alert only once, not once
        // per outside fix.
        fixInside();
        fix(rightBottom.getLatitude() - 1, rightBottom.getLongitude() + 1, 0);
        fix(rightBottom.getLatitude() - 2, rightBottom.getLongitude() + 2, 0);
        assertEquals(1, geofenceAlerts());
    }

    /** Location services switched off before "Just me": the fence is kept and shown. */
    @Test
    public void aFenceSetWithLocationOffIsShown() {
        grantAll();
        start();
        click(R.id.iv_geofence);
        click(R.id.bt_genfence_right);
        // Location is switched off between the two buttons.
        shadowOf(mLocationManager).setLocationEnabled(false);
        click(R.id.bt_genfence_left);
        assertEquals(1, mMap.getPolygons().size());
        assertNotNull(DBGeoFenceManager.get(mApp).query());
    }

    @Test
    public void aSharedFenceAlertsTheChosenMemberAndDisablingClearsIt() throws Exception {
        DBMemberManager.get(mApp).insert(new DBMember(43L, "Sam", 2, "", 0, 0, 0, true, 0L, true));
        RadioStandIn radio = new RadioStandIn(mApp);
        connect(mApp);
        grantAll();
        start();
        click(R.id.iv_geofence);
        click(R.id.bt_genfence_right);
        click(R.id.bt_genfence_right);
        assertEquals(1, mMap.getPolygons().size());
        Intent share = shadowOf(mApp).getNextStartedActivity();
        assertEquals(104, share.getIntExtra("type", -1));
        // Same order as the platform: the old screen pauses, the new one is created, then the old
        // one stops.
        mController.pause();
        ActivityController<SelectMembersActivity> select = Robolectric.buildActivity(SelectMembersActivity.class, share).setup();
        mController.stop();
        RecyclerView members = select.get().findViewById(R.id.rv_members_list);
        ((CheckBox) members.getChildAt(0).findViewById(R.id.cb_member_check)).setChecked(true);
        select.get().findViewById(R.id.bt_select_members_done).performClick();
        // The map screen comes back before the picker is destroyed, as when a finished picker
        // returns.
        mController.restart().resume();
        select.pause().stop().destroy();
        // Sharing the fence sends exactly one message to the radio.
        waitFor(() -> radio.getMessages().size() == 1);

        fixInside();
        // 5° south-east of the start: 35.0 and -69.0, sent as 3500000 and -6900000.
        fix(LAT - 5, LNG + 5, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> radio.getMessages().size() == 2);
        byte[] pin = radio.getMessages().get(1);
        // Sam's id 43 is at byte 11; the fix is at bytes 17 and 21.
        assertEquals(43L, idAt(pin, 11));
        assertEquals(3500000, NumberUtil.byteArray2int(pin, 17));
        assertEquals(-6900000, NumberUtil.byteArray2int(pin, 21));

        click(R.id.iv_geofence);
        popupClick(R.id.bt_genfence_disable);
        // Disabling deletes both the stored fence and its polygon.
        assertNull(DBGeoFenceManager.get(mApp).query());
        assertEquals(0, mMap.getPolygons().size());
        fix(LAT, LNG, 0);
        fix(LAT - 6, LNG + 6, 0);
        // Still 1: getShownDialogs keeps the earlier alert, and leaving again after disabling adds
        // none.
        assertEquals(1, geofenceAlerts());
    }

    @Test
    public void leavingTheFenceUnseenNotifiesAndTheNotificationOpensTheAlert() throws Exception {
        RadioStandIn radio = new RadioStandIn(mApp);
        connect(mApp);
        startWithTrackService();
        click(R.id.iv_geofence);
        click(R.id.bt_genfence_right);
        click(R.id.bt_genfence_left);
        click(R.id.iv_mytrack);
        popupClick(R.id.bt_record);
        // Paused and stopped, so the app is in the background for the rest of the steps.
        mController.pause().stop();
        // A message arrives unseen, then five minutes pass without a fix while recording: the
        // track reminder is posted over the message's notification and opens the map.
        radio.receiveFromAir(message(0x20, 6001, 43L, ME, "On my way"));
        waitFor(() -> DBChatManager.get(mApp).queryByMessageId(6001) != null);
        // Six minutes of looper time, past the five-minute gap the reminder waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(97, tapOf(R.string.title_track_notification).getIntExtra("type", -1));
        fix(LAT - 5, LNG + 5, 0);
        Intent tap = tapOf(R.string.title_geofence_notification);
        // A leave while in the background posts a notification and shows no dialog.
        assertEquals(0, geofenceAlerts());

        // Location is switched off before the notification is tapped: OK has no fix to send.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The tap's intent is delivered to the stopped activity, as the platform does when a
        // notification is tapped.
        mController.newIntent(tap).restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The alert dialog shows once the screen is back.
        assertEquals(1, geofenceAlerts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void centreOnMeMovesToTheLastFixAndAnnouncesItOverTheRadio() throws Exception {
        RadioStandIn radio = new RadioStandIn(mApp);
        connect(mApp);
        grantAll();
        start();
        // The user pans away.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 14));
        click(R.id.iv_location);
        assertEquals(LAT, centre().getLatitude(), 1e-6);
        assertEquals(LNG, centre().getLongitude(), 1e-6);
        assertEquals(mApp.getString(R.string.toast_location_notify_send), ShadowToast.getTextOfLatestToast());
        byte[] online = firstMessage(radio);
        assertEquals(11, online[0]);
        // The start fix scaled by 100000: 40.0 → 4000000 and -74.0 → -7400000, at bytes 17 and 21.
        assertEquals(4000000, NumberUtil.byteArray2int(online, 17));
        assertEquals(-7400000, NumberUtil.byteArray2int(online, 21));
    }

    @Test
    public void aPickedMapStyleIsSetAndRememberedAndOfflineWithoutMapsNoneIsListed() throws Exception {
        grantAll();
        start();
        ConnectivityManager network = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.iv_mapstyle);
        // Offline with no downloaded maps, the style list stays hidden.
        assertEquals(View.GONE, styleList().getVisibility());
        // The popup is closed before it is opened again online.
        PopupWindowUtils.dismiss();

        shadowOf(network).setActiveNetworkInfo(online);
        click(R.id.iv_mapstyle);
        shadowOf(styleList()).performItemClick(2);
        idle();
        // The list position is what gets stored.
        assertEquals(2, SPUtils.getKeyMapStyle(mApp));
        // Reads MapboxMap's private field by reflection, so it depends on that field name in the
        // SDK in use.
        Field style = MapboxMap.class.getDeclaredField("mStyleUrl");
        style.setAccessible(true);
        assertEquals(MapBoxUtil.MAPSTYLES[2], style.get(mMap));
    }

    @Test
    public void aJumpOfType98CentresTheCameraOnThePin() {
        grantAll();
        start();
        jump(new Intent(mApp, MainActivity.class).putExtra("type", 98)
                .putExtra("waypoint", new DBWaypoint("Camp", -7312345, 4112345, 0L, false)));
        assertEquals(41.12345, centre().getLatitude(), 1e-6);
        assertEquals(-73.12345, centre().getLongitude(), 1e-6);
    }

    @Test
    public void aTrackJumpWithoutUuidCentresOnMeNotOnAnEarlierJumpsTrack() {
        // Longitude first: this fix is at 42.5, -70.5.
        DBLocationManager.get(mApp).insertLocation(Position.fromCoordinates(-70.5, 42.5, 0), "Track_b");
        grantAll();
        start();
        jump(new Intent(mApp, MainActivity.class).putExtra("type", 97).putExtra("uuid", "Track_b"));
        assertEquals(42.5, centre().getLatitude(), 1e-6);
        // As the track reminder's notification opens the map: no uuid.
        jump(new Intent(mApp, MainActivity.class).putExtra("type", 97));
        // Without a uuid the camera goes back to the last fix, not to Track_b from the earlier
        // jump.
        assertEquals(LAT, centre().getLatitude(), 1e-6);
        assertEquals(LNG, centre().getLongitude(), 1e-6);
    }

    @Test
    public void membersMarkersFollowTheStoredSelection() {
        // 4000100 is latitude 40.001 at the 100000 scale.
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

    @Test
    public void theMorePickerKeepsTheTicksTheSearchHides() {
        DBGroupManager.get(mApp).insert(new DBGroup(3L, ME, "Hikers", 1, "", new ArrayList<>(), false));
        DBGroupManager.get(mApp).insert(new DBGroup(4L, ME, "Riders", 2, "", new ArrayList<>(), false));
        DBMemberManager.get(mApp).insert(new DBMember(7001L, "Ann", 0, null, 4000100, -7400100, 0, false, 0L, true));
        DBMemberManager.get(mApp).insert(new DBMember(7002L, "Bob", 1, null, 4000200, -7400200, 0, false, 0L, true));
        // Stored as ids each followed by '#': "3#4#" selects groups 3 and 4.
        SPUtils.setKeyGroupsMarkerID(mApp, "3#4#");
        SPUtils.setKeyMembersMarkerID(mApp, "7001#7002#");
        grantAll();
        start();
        click(R.id.iv_viewMember);
        ((CheckBox) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.member_show_hide_checkbox)).setChecked(true);
        popupClick(R.id.show_more);
        ActivityController<GroupAndMemberSelectActivity> picker =
                Robolectric.buildActivity(GroupAndMemberSelectActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();

        // "rid" matches only "Riders", which shows the search ignores case. Unticking 4 leaves
        // "3#".
        untickTheOnlyMatch(picker.get(), "rid");
        assertEquals("3#", SPUtils.getKeyGroupsMarkerID(mApp));
        // Unticking Bob (7002) leaves "7001#".
        untickTheOnlyMatch(picker.get(), "bob");
        assertEquals("7001#", SPUtils.getKeyMembersMarkerID(mApp));
        picker.pause().stop().destroy();
    }

    /** Types the search text, waits for the one row it leaves and unticks it. */
    private static void untickTheOnlyMatch(GroupAndMemberSelectActivity picker, String search) {
        ((EditText) picker.findViewById(R.id.et_members_search)).setText(search);
        RecyclerView list = picker.findViewById(R.id.rv_members_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        CheckBox tick = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_member_check);
        // The row starts ticked because of the stored selection.
        assertTrue(tick.isChecked());
        tick.performClick();
    }

    private DBTrack recordAndSave(double[][] points) {
        record(points);
        popupClick(R.id.bt_track_stop);
        ((EditText) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_track_new)).setText("Walk");
        popupClick(R.id.bt_save);
        List<DBTrack> tracks = DBTrackManager.get(mApp).queryAll();
        assertEquals(1, tracks.size());
        assertEquals("Walk", tracks.get(0).getName());
        // The saved track takes the UUID stored for the recording.
        assertEquals(SPUtils.getKeyTrackRecordUUID(mApp), tracks.get(0).getUUID());
        return tracks.get(0);
    }

    private void record(double[][] points) {
        click(R.id.iv_mytrack);
        popupClick(R.id.bt_record);
        for (double[] point : points) {
            // Points without a third value are recorded at altitude 0.
            fix(point[0], point[1], point.length > 2 ? point[2] : 0);
        }
    }

    private void grantAll() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * MainActivity opened as the launcher route ends (a plain intent), then the maps tab tapped; the
     * map camera starts on the last fix.
     */
    private void start() {
        // This fix comes before the activity is built, so the camera starts on a known fix.
        fix(LAT, LNG, 0);
        mController = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        idle();
        TabLayout tabs = mController.get().findViewById(R.id.main_tablayout);
        // The clickable tab is the parent of the custom view. Tab 1 is the maps tab.
        assertTrue(((View) tabs.getTabAt(1).getCustomView().getParent()).performClick());
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        mMapView = mController.get().findViewById(R.id.mapView);
        // The callback runs on the looper, so mMap is set only after the idle below.
        mMapView.getMapAsync(map -> mMap = map);
        idle();
    }

    /** As the platform delivers an intent to a resumed singleTop activity: paused around onNewIntent. */
    private void jump(Intent intent) {
        mController.pause().newIntent(intent).resume();
        idle();
    }

    /** TrackRecordManager's bind gets this running service, whose GPS updates feed the track. */
    private void startWithTrackService() {
        grantAll();
        start();
        // Every bind to TrackService then gets this service's binder.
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
            // Both clocks are read from the shadow time, which advances with idleFor, so each fix
            // carries a newer stamp.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(mLocationManager).simulateLocation(location);
        }
        idle();
    }

    /** What tapping the shown notification with that title starts. */
    private Intent tapOf(int title) {
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (mApp.getString(title).equals(shadowOf(notification).getContentTitle())) {
                // The intent saved in the notification's PendingIntent. Null is returned when no
                // shown notification has that title.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    private int geofenceAlerts() {
        int alerts = 0;
        // getShownDialogs keeps every dialog shown in the test, dismissed or not, so the count
        // adds up over the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && mApp.getString(R.string.dialog_content_geofence_alert)
                    .equals(((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString())) {
                alerts++;
            }
        }
        return alerts;
    }

    /** A tap on the map view where the point shows (markers stand above their position). */
    private void tapOn(LatLng point) {
        LatLng centre = centre();
        // The longitude span of one pixel, used for both axes.
        double perPixel = (mMap.getProjection().fromScreenLocation(new PointF(1, 0)).getLongitude()
                - mMap.getProjection().fromScreenLocation(new PointF(0, 0)).getLongitude());
        float x = (float) (mMapView.getWidth() / 2f + (point.getLongitude() - centre.getLongitude()) / perPixel);
        // Screen y grows downward, so a higher latitude gives a smaller y. Two pixels higher lands
        // on the marker, which stands above its point.
        float y = (float) (mMapView.getHeight() / 2f - (point.getLatitude() - centre.getLatitude()) / perPixel) - 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap.
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private ListView styleList() {
        return shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.lv_style);
    }

    /** A fix at the middle of the stored fence. */
    private void fixInside() {
        DBGeoFence fence = DBGeoFenceManager.get(mApp).query();
        // The corners are stored ×100000, so (sum / 2) / 100000 = sum / 200000. For example
        // 4010000 and 3990000 give 40.0.
        fix((fence.getLeftTopLat() + fence.getRightBottomLat()) / 200000.0, (fence.getLefTopLng() + fence.getRightBottomLng()) / 200000.0, 0);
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
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(mController.get().findViewById(id).performClick());
        idle();
    }

    private void popupClick(int id) {
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        // The id is looked up in the most recent popup only, so the button must be in that popup.
        assertTrue(popup.getContentView().findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
