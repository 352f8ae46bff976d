/*
 * Hosts the map tab: it inflates a Mapbox map, and once the map is ready it builds the feature
 * managers and draws members, location pins, tracklines and the geofence. All the managers share
 * the same context, root view, tab layout and map. The fragment forwards its lifecycle events to
 * the MapView and keeps a broadcast receiver registered while it is started, redrawing markers
 * when members or groups change. Each resume reads a "type" extra from the host activity's intent
 * to move the camera. Every menu click first needs location permission and GPS, which are
 * requested through MapsFragmentPermissionsDispatcher.
 */
package com.alvonor.talkabout.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ViewMemberAdapter;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBLocation;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.model.Trackline;
import com.alvonor.talkabout.ui.main.maps.GeofenceManager;
import com.alvonor.talkabout.ui.main.maps.LocationPinManager;
import com.alvonor.talkabout.ui.main.maps.MapStyleManager;
import com.alvonor.talkabout.ui.main.maps.MyLocationManager;
import com.alvonor.talkabout.ui.main.maps.TrackRecordManager;
import com.alvonor.talkabout.ui.main.maps.ViewMemberManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * Serves as the click listener for the six menu icons and receives the map through onMapReady. The
 * manager fields stay null until the map is ready, so handlers that can run earlier check them or
 * check mMapboxMap first.
 */
public class MapsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "MapsFragment";
    private View mMapsFragmentView;
    private Activity mContext;
    private MapView mMapView;
    private MapStyleManager mMapStyleManager;
    private ViewMemberManager mViewMemberManager;
    private TrackRecordManager mTrackRecordManager;
    private LocationPinManager mLocationPinManager;
    private GeofenceManager mGeofenceManager;
    private MyLocationManager mMyLocationManager;
    /**
     * Static, so it is shared by every instance. A fragment the system recreates without calling
     * newInstance sees whatever tab layout the last call stored. It is passed to three of the
     * managers.
     */
    private static TabLayout mMainTablayout;
    private MapboxMap mMapboxMap;
    private LocationLayerPlugin mLocationLayerPlugin;
    /**
     * Records whether mReceiver is registered, so onMapReady and onResume never register it twice
     * and onStop unregisters it only once.
     */
    private boolean mIsRegister = false;
    /**
     * Runs the delayed start of the track dot animation on the main thread. onPause clears
     * everything posted to it.
     */
    private Handler mDotHandler = new Handler(Looper.getMainLooper());

    /**
     * The tab layout is kept in the static field rather than in an arguments bundle.
     */
    public static MapsFragment newInstance(TabLayout tab) {
        mMainTablayout = tab;
        MapsFragment fragment = new MapsFragment();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null map means onMapReady has run, so mMyLocationManager already exists; the other
        // two managers are still checked.
        if (isVisibleToUser && mMapboxMap != null) {
            mMyLocationManager.moveToLastLocation(mContext,mMapboxMap);
            if (mGeofenceManager != null) {
                mGeofenceManager.showGeofenceRegion();
            }
            if (mTrackRecordManager != null) {
                mTrackRecordManager.showTracklinesOnMap();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mMapsFragmentView = inflater.inflate(R.layout.fragment_main_maps, container, false);
        // Sets up Mapbox with the token from resources before the map view's lifecycle is started
        // below.
        Mapbox.getInstance(getActivity(), getString(R.string.mapbox_token));
        initView(mMapsFragmentView);
        // The MapView must receive onCreate with the saved state before getMapAsync; the map is
        // later delivered to onMapReady on this fragment.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        //check location permission
        if (!PermissionUtil.hasLocationPermission(mContext)) {
            // Only requests permission here; the map keeps loading either way, and the location
            // plugin stays null without permission.
            MapsFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
        }
    return mMapsFragmentView;
    }


    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        //close rotate and compass
        UiSettings uiSettings = mMapboxMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);

        //set mapbox style
        int mapStyleKey = SPUtils.getKeyMapStyle(mContext);
        // The stored preference value is used directly as an index into MapBoxUtil.MAPSTYLES.
        mMapboxMap.setStyle(MapBoxUtil.MAPSTYLES[mapStyleKey]);

        //init map managers
        mMapStyleManager = new MapStyleManager();
        // Each manager gets the same context, fragment view and map, so they all draw onto one map
        // instance.
        mViewMemberManager = new ViewMemberManager(mContext,mMapsFragmentView,mMapboxMap);
        mTrackRecordManager = new TrackRecordManager(mContext,mMapsFragmentView, mMainTablayout, mMapboxMap);
        mLocationPinManager = new LocationPinManager(mContext, mMapsFragmentView, mMainTablayout, mMapboxMap);
        mGeofenceManager = new GeofenceManager(mContext, mMapsFragmentView, mMainTablayout, mMapboxMap);
        mMyLocationManager = new MyLocationManager(mContext,mMapsFragmentView,mMapboxMap);
        //init plugin layer
        mLocationLayerPlugin = mTrackRecordManager.initLocationPlugin();
        //resume track
        mTrackRecordManager.resumeTrackRecord();

        //LocationLayerPlugin (null while location permission is not granted)
        if (mLocationLayerPlugin != null) {
            // As a lifecycle observer, the plugin follows this fragment's start and stop.
            getLifecycle().addObserver(mLocationLayerPlugin);
        }

        //show last location
        mMyLocationManager.moveToLastLocation(mContext,mMapboxMap);
        //show all markers on map
        ViewMemberManager.showMembers(mContext,mMapboxMap);
        mLocationPinManager.showLocationPinOnMap();
        mTrackRecordManager.showTracklinesOnMap();
        mGeofenceManager.showGeofenceRegion();
        //register broadcast
        if  (!mIsRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.alvonor.talkabout.gen.memberchange");
            filter.addAction("com.alvonor.talkabout.gen.groupchange");
            filter.addAction("com.alvonor.talkabout.geofence.notify");
            filter.addAction("track_pause_action");
            mContext.registerReceiver(mReceiver, filter);
            mIsRegister = true;
        }

        //marker click
        mMapboxMap.setOnMarkerClickListener(marker -> {
            if ("MARKER_TYPE_TRACK_HEAD".equals(marker.getSnippet())) {
                List<Trackline> tracks = mTrackRecordManager.getTracklineList();
                if (tracks != null && tracks.size() > 0) {

                    // A track head is matched by comparing the clicked marker's title with the
                    // title of each trackline's head marker. Every trackline whose title matches
                    // pops its window, and an empty title never matches.
                    for (Trackline  track : tracks) {
                        Marker markerOne = track.getMarkerOptions().getMarker();
                        String headMakerUuid = markerOne.getTitle();
                        if (!TextUtils.isEmpty(headMakerUuid) && headMakerUuid.equals(marker.getTitle())) {
                            mTrackRecordManager.popupTrackInfoWindow(track);
                        }
                    }
                }
                return true;
            } else if ("MARKER_TYPE_LOCATION_PIN".equals(marker.getSnippet())) {
                mLocationPinManager.popupLocationPinInfoWindow();
                return true;
            }

           return false;
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        //update track info in window
        if (mTrackRecordManager != null) {
            // On the first resume the map is not ready yet and this manager is null, so the track
            // view update is skipped.
            mTrackRecordManager.updataTrackInfoView();
            //track dot animation init
            int currentStatus = mTrackRecordManager.getCurrentTrackStatus();
            // Any status other than NONE, such as recording or paused, restarts the dot animation
            // after 1000 ms. onPause cancels the post if the fragment leaves before then.
            if( currentStatus != ConstUtil.TRACK_RECORD_STATUS_NONE){
                mDotHandler.postDelayed(() -> {
                    mTrackRecordManager.setTrackDotAnimation(true);
                }, 1000);
            }
        }
        // Without a map there is nothing to draw; onMapReady does the first registration and
        // drawing.
        if (mMapboxMap == null) {
            return;
        }
        //register receiver
        if  (!mIsRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.alvonor.talkabout.gen.memberchange");
            filter.addAction("com.alvonor.talkabout.gen.groupchange");
            filter.addAction("com.alvonor.talkabout.geofence.notify");
            filter.addAction("track_pause_action");
            Log.i(TAG, "onResume: register");
            mContext.registerReceiver(mReceiver, filter);
            mIsRegister = true;
        }
        //update markers
        ViewMemberManager.showMembers(mContext,mMapboxMap);
        mLocationPinManager.showLocationPinOnMap();
        mTrackRecordManager.showTracklinesOnMap();
        mGeofenceManager.showGeofenceRegion();
        //handle jump intent
        handleJumpIntent();
    }

    /**
     * Dispatches on the activity intent's "type" extra, which defaults to -1. The extra is reset
     * to -1 at the end so the same jump is not repeated on the next resume.
     */
    private void handleJumpIntent() {
        Intent intent = getActivity().getIntent();
        int type = intent.getIntExtra("type", -1);
        if ( type == ConstUtil.SHOW_TYPE_OFFLINEMAP ) {
            // Missing coordinates default to -1, and the jump only happens if
            // isValidMapboxLocation accepts the pair. The offline style index then defaults to 0.
            double offLineLat = intent.getDoubleExtra("offlinelatitude",-1);
            double offLineLon = intent.getDoubleExtra("offlinelongitude",-1);
            if (mMyLocationManager.isValidMapboxLocation(offLineLat,offLineLon)) {
                mMyLocationManager.setCameraPostionByUpdate(mMapboxMap,new LatLng(offLineLat,offLineLon));
                int mapStyle = intent.getIntExtra("offlinestyle",0);
                Log.d(TAG, "onResume: offline map style " + mapStyle);
                mMapView.setStyleUrl(MapBoxUtil.MAPSTYLES[mapStyle]);

                intent.putExtra("type",-1);
            }
        } else if (type == ConstUtil.SHOW_TYPE_TRACK) {
            Bundle extra = intent.getExtras();
            String trackUUID = extra.getString("uuid");
            // An empty track uuid falls back to the last known location. Otherwise the camera goes
            // to the first stored location of that track, if the track has any.
            if (TextUtils.isEmpty(trackUUID)) {
                mMyLocationManager.moveToLastLocation(mContext,mMapboxMap);
            } else {
                List<DBLocation> dbLocations = DBLocationManager.get(mContext).getLocationByTrackUUID(trackUUID);
                if (dbLocations != null && dbLocations.size() > 0) {
                    DBLocation dbLocation = dbLocations.get(0);
                    if (mMyLocationManager.isValidMapboxLocation(dbLocation.getLatitude(),dbLocation.getLongitude())) {
                        mMyLocationManager.setCameraPosition(mMapboxMap, new LatLng(dbLocation.getLatitude(), dbLocation.getLongitude()));
                    }

                }
            }
        } else if (type == ConstUtil.SHOW_TYPE_LOCATIONPIN) {
            Bundle extras = intent.getExtras();
            DBWaypoint waypoint = (DBWaypoint) extras.getSerializable("waypoint");
            // waypoint coordinates are stored scaled by 100000
            if (mMyLocationManager.isValidMapboxLocation((double)(waypoint.getLat())/100000.0, (double)(waypoint.getLon())/100000.0)) {
                mMyLocationManager.setCameraPosition(mMapboxMap, new LatLng(((double) (waypoint.getLat()) / 100000.0), ((double) (waypoint.getLon()) / 100000.0)));
            }
        } else if ( type == ConstUtil.SHOW_TYPE_GEOFENCE) {
            DBGeoFence localGeoFence = DBGeoFenceManager.get(mContext).query();
            // Jumps only when a geofence is stored and the active flag in preferences is set. The
            // center may still be null, and then the camera stays put.
            if (localGeoFence != null && SPUtils.getKeyGeofenceIsActive(mContext)) {
                LatLng geofenceCenterLatlng = GeofenceManager.getGeofenceCenterLatLng(localGeoFence);
                if (geofenceCenterLatlng != null) {
                    mMyLocationManager.setCameraPosition(mMapboxMap,geofenceCenterLatlng);
                }
            }
        } else if (type == ConstUtil.SHOW_TYPE_MAINMAPS) {
            Handler geoHandle = new Handler(Looper.getMainLooper());
            // After 500 ms, checks the preferences and shows the out-of-range dialog only when the
            // geofence is both active and flagged out of range.
            geoHandle.postDelayed(() -> {
                boolean isActive = SPUtils.getKeyGeofenceIsActive(mContext);
                boolean isOutOfRange = SPUtils.getKeyGeofenceOutRangeStatus(mContext);
                if (isActive && isOutOfRange) {
                    showGeofenceNotifyDialog();
                }
            },500);
        }
        intent.putExtra("type",-1);
    }



    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        //pause track record dot animation
        mDotHandler.removeCallbacksAndMessages(null);
        if (mTrackRecordManager != null) {
            mTrackRecordManager.setTrackDotAnimation(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        //unregister receiver
        if (mIsRegister) {
            mContext.unregisterReceiver(mReceiver);
            mIsRegister = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view hierarchy, which onCreateView rebuilds, so it is
        // destroyed with the view rather than with the fragment.
        mMapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTrackRecordManager != null) {
            // The track service is stopped only when the fragment itself is destroyed, not when
            // its view is.
            mTrackRecordManager.deactivateTrackService();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Returns true only when location permission is granted and GPS is on. Otherwise it starts the
     * permission request or shows the GPS dialog, and returns false.
     */
    private boolean checkLocationPermission(){
        //check location permission
        if (!PermissionUtil.hasLocationPermission(mContext)) {
            MapsFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
            return false;
        }
        //check if gps off
        if (!PermissionUtil.isGPSOpen(mContext)) {
            PermissionUtil.showTurnonGPSDialog(mContext);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each menu action requires location and GPS. The track button additionally needs storage
        // permission below.
        if (!checkLocationPermission()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_mapstyle:
                //only offline maps are available without network
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    DialogUtils.showSingleDialog(mContext,getString(R.string.dialog_content_only_offlinemap),getString(R.string.dialog_select_ok),0);
                }
                if (mMapStyleManager != null) {
                    mMapStyleManager.setMapStyle(mContext,v,mMapboxMap);
                }
                break;
            case R.id.iv_viewMember:
                if (mViewMemberManager != null) {
                    mViewMemberManager.setViewMembers(v);
                }
                break;
            case R.id.iv_mytrack:
                if (!PermissionUtil.hasStoragePermission(mContext)) {
                    MapsFragmentPermissionsDispatcher.needStoragePermissionWithPermissionCheck(this);
                    return;
                }
                if (mTrackRecordManager != null) {
                    mTrackRecordManager.setTracks(v);
                }
                break;
            case R.id.iv_waypoints:
                if (mLocationPinManager != null) {
                    mLocationPinManager.setLocationPin();
                }
                break;
            case R.id.iv_geofence:
                if (mGeofenceManager != null) {
                    mGeofenceManager.setGeoFence();
                }
                break;
            case R.id.iv_location:
                if (mMyLocationManager != null) {
                    // The plugin is null when location permission was missing at map load, and it
                    // is passed on as is.
                    mMyLocationManager.sendLocationNotice(mLocationLayerPlugin);
                }
                break;
        }
    }


    private void initView(View view) {
        mMapView = (MapView) view.findViewById(R.id.mapView);
        //init menu view
        ImageView ivMapStyle = (ImageView) view.findViewById(R.id.iv_mapstyle);
        ImageView ivViewMember = (ImageView) view.findViewById(R.id.iv_viewMember);
        ImageView ivMyTrack = (ImageView) view.findViewById(R.id.iv_mytrack);
        ImageView ivWayPonit = (ImageView) view.findViewById(R.id.iv_waypoints);
        ImageView ivGeofence = (ImageView) view.findViewById(R.id.iv_geofence);
        ImageView ivLocation = (ImageView) view.findViewById(R.id.iv_location);

        ivMapStyle.setOnClickListener(this);
        ivViewMember.setOnClickListener(this);
        ivMyTrack.setOnClickListener(this);
        ivWayPonit.setOnClickListener(this);
        ivGeofence.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] ret) {
        super.onRequestPermissionsResult(requestCode,per,ret);
        // Hands the grant results to the permissions dispatcher, which decides which of the
        // callbacks below to run.
        MapsFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,ret);
    }


    /**
     * Empty on purpose; after a grant the user simply taps the menu item again.
     */
    void needPermission(){}

    /**
     * The deny button cancels the pending request and the turn-on button proceeds with it; both
     * close the dialog.
     */
    void onShowRationale(final PermissionRequest r) {
        DialogUtils.showAlertDialog(mContext,true,getString(R.string.dialog_title_per),getString(R.string.dialog_allow_gps),getString(R.string.dialog_select_deny), (dialog, which) -> {
            r.cancel();
            DialogUtils.dismissDialog();
        },getString(R.string.dialog_select_turnon),(dialog,which) -> {
            r.proceed();
            DialogUtils.dismissDialog();
        });

    }

    void onPermissionDenied(){}

    /**
     * Once the system no longer shows the prompt, the only route left is the app's details page in
     * Settings, opened with a "package:" uri built from the package name.
     */
    void onNeverAskAgain() {
        DialogUtils.showAlertDialog(mContext,true,getString(R.string.dialog_title_per),getString(R.string.dialog_allow_gps),getString(R.string.dialog_select_deny),null,getString(R.string.dialog_select_turnon),(dialog,which) -> {
            Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
            Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            startActivity(intent);
            DialogUtils.dismissDialog();
        });
    }

    void needStoragePermission(){}

    /**
     * Same flow as the location rationale, with the storage message.
     */
    void onShowStorageRationale(final PermissionRequest r) {
        DialogUtils.showAlertDialog(mContext,true,getString(R.string.dialog_title_per),getString(R.string.dialog_allow_storage),getString(R.string.dialog_select_deny), (dialog, which) -> {
            r.cancel();
            DialogUtils.dismissDialog();
        },getString(R.string.dialog_select_turnon),(dialog,which) -> {
            r.proceed();
            DialogUtils.dismissDialog();
        });
    }

    void onStoragePermissionDenied(){}

    /**
     * Same as the location case: only the Settings page can grant storage permission now.
     */
    void onStorageNeverAskAgain() {
        DialogUtils.showAlertDialog(mContext,true,getString(R.string.dialog_title_per),getString(R.string.dialog_allow_storage),getString(R.string.dialog_select_deny),null,getString(R.string.dialog_select_turnon),(dialog,which) -> {
            Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
            Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            startActivity(intent);
            DialogUtils.dismissDialog();
        });
    }


    /**
     * Registered only after the map is ready, so mMapboxMap and mTrackRecordManager are set when
     * it runs. On a member or group change, the old member markers are removed before redrawing so
     * they are not duplicated, and the member list adapter is refreshed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action " + action);
            if ("com.alvonor.talkabout.gen.memberchange".equals(action) || "com.alvonor.talkabout.gen.groupchange".equals(action)) {
                //notify change
                if (mViewMemberManager != null) {
                    MapBoxUtil.removeAllMarkersByType(mMapboxMap,"MARKER_TYPE_VIEW_MEMBER");
                    ViewMemberManager.showMembers(mContext,mMapboxMap);
                    if (mViewMemberManager != null) {
                        ViewMemberAdapter viewMemberAdapter = mViewMemberManager.getViewMemberAdapter();
                        if (viewMemberAdapter != null) {
                            viewMemberAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if ("com.alvonor.talkabout.geofence.notify".equals(action)) {
                showGeofenceNotifyDialog();
            }
            else if ("track_pause_action".equals(action)) {
                mTrackRecordManager.updateTrackRecordPop();
            }

        }
    };


    /**
     * Not cancelable, so the user must choose. OK sends the out-of-range notice, and Cancel only
     * closes the dialog.
     */
    private void showGeofenceNotifyDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setPositiveButton(mContext.getString(R.string.dialog_select_ok),(dialog1, which) -> {
            //send geofence out range notice
            GeofenceManager.sendGeofenceNotify(mContext);
        });
        dialog.setNegativeButton(mContext.getString(R.string.dialog_select_cancel), (dialog12, which) -> dialog12.dismiss());
        dialog.setTitle(mContext.getString(R.string.dialog_title_alert));
        dialog.setMessage(mContext.getString(R.string.dialog_content_geofence_alert));
        dialog.setCancelable(false);
        dialog.show();
    }
}
