/*
 * Shows a map with a fixed pin and a row of saved waypoints, so the user can attach a location to
 * a chat message. Either choice becomes a DBWaypoint, which is serialized to JSON and broadcast
 * with the chat-attach action and the waypoint message type. The MapView gets its map
 * asynchronously, and isLoading guards camera moves until the map arrives. Every fragment
 * lifecycle call is forwarded to the MapView. Location permission prompts go through
 * AttachLocFragmentPermissionsDispatcher, which calls back into onShowPermission and
 * onNeverAskAgain.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.AttachWayPointAdapter;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.ui.main.maps.MyLocationManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.GsonUtil;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class AttachLocFragment extends BaseFragment implements View.OnClickListener {

    private Activity mContext;
    private static final String TAG = "AttachLocFragment";
    private GridView gv_waypoint;
    private List<DBWaypoint> waypoints;
    private MapboxMap map;
    private View view_pin;
    private MapView mapView;
    private boolean isLoading = false;//  标识地图是否加载完成
    public static boolean mapTouch;//判断是否点击了地图,true表示点击了地图，false表示默认

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach_loc, container, false);
        mContext = getActivity();
        // Registers the access token from resources with Mapbox before initView starts the map.
        Mapbox.getInstance(mContext, getString(R.string.mapbox_token));
        initView(view, savedInstanceState);
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        ImageView iv_att_check = (ImageView) view.findViewById(R.id.iv_att_check);
        ImageView iv_att_location = (ImageView) view.findViewById(R.id.iv_att_location);
        view_pin = view.findViewById(R.id.view_pin);

        gv_waypoint = (GridView) view.findViewById(R.id.gv_waypoint);
        mapView = (MapView) view.findViewById(R.id.mv_map);
        mapView.setOnTouchListener(new MyOnTouchListener());
        iv_att_check.setOnClickListener(this);
        iv_att_location.setOnClickListener(this);
        setAttachWayPointAdapter();
        gv_waypoint.setOnItemClickListener(new WpItemClickListener());
        // isLoading stays true from here until the async callback below stores the map;
        // moveToMyLocation checks it because map is null until then.
        mapView.onCreate(savedInstanceState);
        isLoading = true;
        mapView.getMapAsync(mapboxMap -> {
            AttachLocFragment.this.map = mapboxMap;
            // The user cannot rotate the map, and no compass is drawn.
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            isLoading = false;
            moveToMyLocation();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code it used and calls goBackToMyLocation or
        // onNeverAskAgain.
        AttachLocFragmentPermissionsDispatcher.onRequestPermissionsResult(AttachLocFragment.this,
                requestCode, grantResults);
    }

    void goBackToMyLocation() {
    }

    /**
     * Rationale dialog. The deny button calls cancel, and the turn-on button calls proceed, which
     * asks the system for the location permissions again.
     */
    void onShowPermission(final PermissionRequest request) {
        DialogUtils.showAlertDialog(
                mContext, true,
                getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_gps),
                getString(R.string.dialog_select_deny), (dialog, which) -> {
                    // 被拒绝，进行拒绝操作
                    request.cancel();
                    DialogUtils.dismissDialog();
                },
                getString(R.string.dialog_select_turnon), (dialog, which) -> {
                    // 接受，进行接受操作
                    request.proceed();
                    DialogUtils.dismissDialog();
                });
    }

    /**
     * Reached when the system will no longer show the permission dialog. The turn-on button
     * therefore opens this app's settings page, addressed by a package: URI, where the user can
     * grant location by hand.
     */
    void onNeverAskAgain() {
        DialogUtils.showAlertDialog(
                mContext, true,
                getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_gps),
                getString(R.string.dialog_select_deny),
                (dialog, which) -> DialogUtils.dismissDialog(),
                getString(R.string.dialog_select_turnon), (dialog, which) -> {
                    // 跳转到应用设置去设置权限
                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                    DialogUtils.dismissDialog();
                });
    }

    /**
     * Lays the waypoints out as one horizontal row: one fixed-width column per waypoint, with the
     * grid as wide as all columns together. For 3 waypoints, if dip2px gives 446 px for 223 dp,
     * the grid is 1338 px wide with 3 columns. With a null or empty list, the grid keeps its
     * layout and gets no adapter.
     */
    private void setAttachWayPointAdapter() {
        //从数据库取出所有的WayPoint的lat和lon信息
        waypoints = DBWaypointManager.get(mContext).queryAll();
        if (waypoints != null && waypoints.size() > 0) {//有WayPoint数据
            int picWidth = MethodUtil.dip2px(mContext, 223);//item的宽
            int width = waypoints.size() * picWidth;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.MATCH_PARENT);
            gv_waypoint.setLayoutParams(layoutParams);
            gv_waypoint.setColumnWidth(picWidth);
            gv_waypoint.setHorizontalSpacing(MethodUtil.dip2px(mContext, 1));
            gv_waypoint.setStretchMode(GridView.NO_STRETCH);
            gv_waypoint.setNumColumns(waypoints.size());
            AttachWayPointAdapter wpAdapter = new AttachWayPointAdapter(waypoints, mContext);
            gv_waypoint.setAdapter(wpAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need location permission and GPS turned on. A missing permission goes to
        // the dispatcher, and GPS off shows a dialog instead of acting.
        if (PermissionUtil.hasLocationPermission(mContext)) {
            if (PermissionUtil.isGPSOpen(mContext)) {
                switch (view.getId()) {
                    case R.id.iv_att_check:
                        checkWaypoint();
                        break;
                    case R.id.iv_att_location:
                        moveToMyLocation();
                        break;
                    default:
                        break;
                }
            } else {
                PermissionUtil.showTurnonGPSDialog(mContext);
            }
        } else {
            AttachLocFragmentPermissionsDispatcher.goBackToMyLocationWithPermissionCheck(this);
        }
    }

    /**
     * Picks the pin's map position, or the initial location when MapBoxUtil returns null, and
     * stores degrees as integers scaled by 100000. The cast truncates toward zero: 31.234567
     * becomes 3123456, and -0.0000095 becomes 0.
     */
    private void checkWaypoint() {
        String wpName = getString(R.string.attach_name_waypoint);
        LatLng latLng = MapBoxUtil.getWaypoint(map, mapView, view_pin);
        int lat;
        int lon;

        if (latLng == null) {
            Location location = MyLocationManager.getInitialLocation();
            lat = (int) (location.getLatitude() * 100000);
            lon = (int) (location.getLongitude() * 100000);
            Log.i(TAG, "location: " + location.toString());
        } else {
            lat = (int) (latLng.getLatitude() * 100000);
            lon = (int) (latLng.getLongitude() * 100000);
            Log.i(TAG, "LATLNG: " + latLng.toString());
        }

        // Longitude comes before latitude in this constructor. The name is the fixed
        // attach-waypoint string, and the user id is read from SPUtils.
        DBWaypoint dbWaypoint = new DBWaypoint(wpName, lon, lat,
                SPUtils.getKeyUserId(mContext), false);
        MethodUtil.sendBroadcast(mContext, "com.alvonor.talkabout.utils.chatattach",
                ConstUtil.MSG_TYPE_WAYPOINT, GsonUtil.get().objectToJson(dbWaypoint));
    }

    private class WpItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes waypoints, the same list handed to the adapter, so it matches
            // the tapped grid cell.
            String jsonStr = GsonUtil.get().objectToJson(waypoints.get(i));
            MethodUtil.sendBroadcast(mContext, "com.alvonor.talkabout.utils.chatattach",
                    ConstUtil.MSG_TYPE_WAYPOINT, jsonStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is set only once the view is built, so each forwarded lifecycle call is skipped
        // before that.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed along with the fragment's view, since a new one is inflated
        // whenever the view is rebuilt.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    private class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // mapTouch is true from the finger going down until it lifts. Returning false leaves
            // the event unconsumed, so the map still pans and zooms.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mapTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    mapTouch = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Animates over 1000 ms to zoom 14 at the last best location. Nothing happens when no location
     * is known or the map has not loaded yet.
     */
    private void moveToMyLocation() {
        Location location = MyLocationManager.getLastBestLocation(mContext);
        if (location != null && !isLoading) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 14), 1000);
        }
    }
}
