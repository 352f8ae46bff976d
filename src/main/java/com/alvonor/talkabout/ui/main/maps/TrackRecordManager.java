/*
 * Drives GPS track recording on a Mapbox map and shows saved tracks. A recording moves through
 * start, pause, resume and finish, and its state is persisted through SPUtils, so after a restart
 * the constructor and resumeTrackRecord can rebuild the totals from the points DBLocationManager
 * holds under the current track UUID. While recording, TrackService is started and bound, and its
 * location callback feeds addLocation. addLocation stores each point, updates distance, speed,
 * duration and ascent, and redraws an orange preview line through updataTrackInfoView. Bottom
 * popups lead from a start window to a recording window and then to a save window, which writes a
 * DBTrack row and a GPX file. Saved tracks with the show flag set are drawn as polylines with
 * start markers and can be recoloured, hidden or shared.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEnginePriority;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.commons.models.Position;
import com.mapbox.services.commons.utils.PolylineUtils;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ColorSelectAdapter;
import com.alvonor.talkabout.application.AppLifecycleCheck;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.gen.DBLocation;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.model.Trackline;
import com.alvonor.talkabout.service.TrackService;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.ui.mymaps.MyTracksActivity;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.NotificationUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.ToastUtil;
import com.alvonor.talkabout.utils.gpx.GPXUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrackRecordManager implements PermissionsListener {

    private static final String TAG = "TrackRecordManager";

    /**
     * Action string of the broadcast sent when the user confirms the idle alert dialog.
     */
    public static final String TRACK_PAUSE_ACTION = "track_pause_action";
    /**
     * Options of the orange preview line for the track being recorded or awaiting save. They are
     * kept so the previous line can be removed before a redraw, and when the track is saved,
     * deleted or a new one is started.
     */
    private PolylineOptions mapSimplifyRoute;
    private Context mContext;
    private MapboxMap mMapboxMap;
    private MapView mMapView;
    private View mView;
    /**
     * Visible saved tracks as drawn on the map, each pairing the DBTrack with its polyline and
     * start-marker options. showTracklinesOnMap rebuilds the list, and the list is used to remove
     * those items again.
     */
    private List<Trackline> mTracklineList;
    private TabLayout mTabLayout;
    //经纬高时间信息
    private ArrayList<HashMap<String , Object>> mPositionList = new ArrayList<>();
    /**
     * Running totals of the current recording: distance in metres (shown divided by 1000 as km),
     * duration in minutes, speed in metres per hour, and ascent from GPXUtils. clearTrackCache
     * zeroes all four.
     */
    private double mDistance = 0;
    private double mDuration = 0;
    private double mSpeed = 0;
    private double mEle = 0;
    private TextView mDistanceTv;
    private TextView mDurationTv;
    private TextView mSpeedTv;
    private TextView mElevetionTv;
    private Intent mTrackServiceIntent;
    private LocationEngine mLocationEngine;
    private ImageView mRedFlashDotIv;
    private RelativeLayout mRedFlashDotRl;

    //0:开始记录，1:暂停，2:继续，-1:默认（-1与3表示不在记录中）
    private int mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_NONE;
    /**
     * Bound to the main looper, so the alert runnable runs on the UI thread where it can show a
     * dialog.
     */
    private Handler mLocationUpdateHandler;
    /**
     * 5 × 60 × 1000 = 300000 ms. Starting, resuming and each accepted point repost the alert with
     * this delay, so it fires only after five minutes with no new point while recording.
     */
    private static final int TRACK_ALERT_INTERVAL = 5 * 60 * 1000;
    /**
     * Idle alert. In the foreground it asks whether to pause: cancel reposts it for another
     * interval, while OK broadcasts TRACK_PAUSE_ACTION and does not repost. In the background it
     * posts a notification and reposts itself, so it repeats every interval until a point arrives
     * or recording is paused or stopped. The cast requires mContext to be an Activity.
     */
    private Runnable mLocationUpdateRunnable = ()->{
        boolean foreground = AppLifecycleCheck.getInstance(mContext).isForeground();
        Activity activity = (Activity)mContext;
        Log.i(TAG, "run: foreground/" + foreground + " finishing/" + activity.isFinishing() + " destroyed/" + activity.isDestroyed());
        if(foreground){
            // Nothing is shown on a finishing or destroyed activity, and in that case the alert is
            // not reposted.
            if(!activity.isFinishing() && !activity.isDestroyed()){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(mContext.getString(R.string.dialog_title_alert));
                alertDialog.setMessage(mContext.getString(R.string.dialog_content_track_alert));
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(mContext.getString(R.string.dialog_select_cancel),(dialog,which)->{
                    // Removing before posting keeps at most one pending copy of the runnable.
                    mLocationUpdateHandler.removeCallbacks(this.mLocationUpdateRunnable);
                    mLocationUpdateHandler.postDelayed(this.mLocationUpdateRunnable, TRACK_ALERT_INTERVAL);
                    dialog.dismiss();
                });
                alertDialog.setPositiveButton(mContext.getString(R.string.dialog_select_ok),(dialog,which)->{
                    Intent intent = new Intent(TRACK_PAUSE_ACTION);
                    mContext.sendBroadcast(intent);
                    dialog.dismiss();
                });
                alertDialog.show();
            }
        }else{
            NotificationUtil.showTrackNotification(mContext);
            mLocationUpdateHandler.removeCallbacks(this.mLocationUpdateRunnable);
            mLocationUpdateHandler.postDelayed(this.mLocationUpdateRunnable, TRACK_ALERT_INTERVAL);
        }
    };

    private Animation mTrackDotAnimation;
    /**
     * Pause button of the latest recording popup, kept so updateTrackRecordPop can relabel it. It
     * is null until that popup first opens.
     */
    private Button mPauseBtn = null;

    /**
     * Looks up the stats views and the red dot inside availScreen, so that view must contain those
     * ids. The status is read back from SPUtils, so a recording begun before a restart is still
     * known, and resumeTrackRecord then rebuilds its totals.
     */
    public TrackRecordManager(Context context, View availScreen, TabLayout tabLayout, MapboxMap maplib){
        mContext = context;
        mView = availScreen;
        mMapboxMap = maplib;
        mTabLayout = tabLayout;

        mMapView = mView.findViewById(R.id.mapView);
        LinearLayout ll_track_recording_info_host = mView.findViewById(R.id.ll_recording_info);
        mDistanceTv = ll_track_recording_info_host.findViewById(R.id.tv_recording_distance);
        mDurationTv = ll_track_recording_info_host.findViewById(R.id.tv_recording_duration);
        mSpeedTv = ll_track_recording_info_host.findViewById(R.id.tv_recording_speed);
        mElevetionTv = ll_track_recording_info_host.findViewById(R.id.tv_recording_elevetion);
        mTrackServiceIntent =  new Intent(mContext , TrackService.class);
        mLocationUpdateHandler = new Handler(Looper.getMainLooper());

        mRedFlashDotIv = mView.findViewById(R.id.iv_redpoint);
        mRedFlashDotRl = mView.findViewById(R.id.ll_redpoint);
        mCurrentTrackStatus = SPUtils.getKeyTrackRecordStatus(context);
        mTrackDotAnimation = AnimationUtils.loadAnimation(mContext, R.anim.map_menu_flash_dot);
    }

    public int getCurrentTrackStatus(){
        return mCurrentTrackStatus;
    }

    /**
     * Rebuilds the in-memory recording after the screen is recreated. It returns at once unless a
     * recording was started and not finished. For start or resume it restarts and rebinds
     * TrackService; for pause it only shows the red dot. It then reloads every stored point of the
     * current UUID into mPositionList and recomputes the totals the way addLocation does, except
     * that the time span comes from the stored point times.
     */
    public void resumeTrackRecord(){
        //  ignore the case where the app first starts
        if(mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_NONE || mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_STOP){
            return;
        }

        // The red dot flashes for any unfinished recording, paused ones included.
        mRedFlashDotIv.startAnimation(mTrackDotAnimation);
        mRedFlashDotRl.setVisibility(View.VISIBLE);

        // if current status is recording, try bind to the service
        if(mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_RESUME || mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_START){
            // Restarting and rebinding reattaches the location callback in onServiceConnected, so
            // points keep arriving.
            activateTrackService();
        }

        //  1.get the currentUUID; 2.query all the locations with the UUID; 3.update the track info
        String currentUUID = SPUtils.getKeyTrackRecordUUID(mContext);
        List<DBLocation> locations = DBLocationManager.get(mContext).getLocationByTrackUUID(currentUUID);
        int locationNum = locations.size();
        if(locations!=null && locationNum > 0){
            // The cache is reset first so the sums below are not added to older totals.
            clearTrackCache();
            // lastLocation starts at the first point, so the first pass pairs that point with
            // itself. Each later pass adds the leg from the previous point.
            DBLocation lastLocation = locations.get(0);
            for (int i = 0; i < locationNum; i++){
                double latitude = locations.get(i).getLatitude();
                double longitude = locations.get(i).getLongitude();
                double altitude = locations.get(i).getAltitude();
                Date currentDate = new Date(locations.get(i).getTime());
                HashMap<String, Object> newPos = new HashMap<>();
                newPos.put("position",Position.fromCoordinates(longitude , latitude , altitude));
                newPos.put("date",currentDate);
                mPositionList.add(newPos);

                double latThis2 = lastLocation.getLatitude();
                double longThis2 = lastLocation.getLongitude();
                double mEleThis2 = lastLocation.getAltitude();
                double instantDistance = GPXUtils.distance(latitude, longitude, altitude, latThis2, longThis2, mEleThis2);
                mDistance = mDistance + instantDistance;

                lastLocation = locations.get(i);
            }

            // Each millisecond time is truncated to whole seconds before subtracting: 1000999 and
            // 1060000 ms give 1000 and 1060, a span of 60 s.
            double seconds = (double)(locations.get(locationNum-1).getTime()/1000-locations.get(0).getTime()/1000);   //  计算配速时的时间段

            // A zero span, as with a single point, is raised to 1 s so the speed division never
            // divides by zero.
            if(seconds == 0){
                seconds = 1;
            }
            // Metres per hour: 1500 m over 600 s gives 1500 × 3600 / 600 = 9000, shown as 9.00
            // km/h. The duration becomes 600 / 60 = 10 min.
            mSpeed = mDistance * 3600 / seconds; // 获取速度

            mDuration = seconds / 60;// 获取时间

            // Ascent is computed only once more than ten points exist; otherwise mEle stays at the
            // 0 set by clearTrackCache.
            if(locations.size() > 10){
                mEle = GPXUtils.parseAscentByLocations(ConstUtil.TRACK_ASCENT_INTERVAL , locations);// 获取海拔
            }
        }
    }

    public List<Trackline> getTracklineList(){
        return mTracklineList;
    }

    /**
     * Resets the cached points and all four totals. It touches neither the stored points in the
     * database nor any line on the map.
     */
    private void clearTrackCache(){
        if(mPositionList != null){
            mPositionList.clear();
        }
        mDistance = 0;
        mDuration = 0;
        mSpeed = 0;
        mEle = 0;
    }

    /**
     * Redraws saved tracks from the database. It removes what was drawn before, then for each
     * track with the show flag draws its points as a width-8 polyline in its colour, adds a tinted
     * start marker, and records both in mTracklineList. Tracks with no stored points are skipped.
     * A track's colour is an index into ColorUtil.FRAME_BG, so it must lie within that array.
     */
    public void showTracklinesOnMap(){
        List<DBTrack> trackList = DBTrackManager.get(mContext).queryAll();
        if(trackList == null || mMapboxMap == null){
            return;
        }

        //若存在轨迹线，则将原来的轨迹线移除。
        removeAllTracklines();

        // 初始化列表
        if(mTracklineList == null){
            mTracklineList = new ArrayList<>();
        }
        mTracklineList.clear();

        Log.d(TAG, "showTracklinesOnMap: track size=" + trackList.size());
        for (DBTrack track : trackList){
            if(!track.getIsShow()){
                continue;
            }

            List<Position> points = DBLocationManager.get(mContext).getPositionByTrackUUID(track.getUUID());
            if(points != null && points.size() > 0){
                Log.i(TAG, "showTracklinesOnMap: size " + points.size());
                PolylineOptions polylineOptions = drawSimplify(points, ColorUtil.FRAME_BG[track.getColor()], 8f);
                //将轨迹的起点画上Marker
                MarkerOptions markerOptions = drawStartMarker(points.get(0),ColorUtil.FRAME_BG[track.getColor()], track.get_id());
                //封装成类加入到列表中
                mTracklineList.add(new Trackline(track, polylineOptions, markerOptions));
            }
        }
        Log.d(TAG, "showTracklinesOnMap: trackline size=" + mTracklineList.size());
    }

    /**
     * Tints the track icon with the given colour and adds it at the position. The title carries
     * the track id as text and the snippet a fixed tag, so code holding only the marker can tell
     * that it marks a track start and which track it belongs to. Returns null and draws nothing
     * when there is no map or no position.
     */
    private MarkerOptions drawStartMarker(Position position, int color, long trackID){
        if(mMapboxMap == null || position == null){
            return null;
        }

        //加载图片资源
        Bitmap trackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.map_icons_my_track);
        trackBitmap = ImageUtil.changeBitmapColorExceptWhite(trackBitmap, color);
        Icon icon = IconFactory.getInstance(mContext).fromBitmap(trackBitmap);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(position.getLatitude(),position.getLongitude()))
                .setTitle(trackID+"")
                .setSnippet("MARKER_TYPE_TRACK_HEAD")
                .setIcon(icon);
        mMapboxMap.addMarker(markerOptions);
        return markerOptions;
    }

    /**
     * The options objects keep the polyline and marker that addPolyline and addMarker placed, so
     * removal goes through them. The list is emptied afterwards so the same items are not removed
     * twice.
     */
    private void removeAllTracklines(){
        if(mMapboxMap == null){
            return;
        }

        if(mTracklineList != null && mTracklineList.size() > 0){
            Log.i(TAG, "removeAllTracklines: list size " + mTracklineList.size());
            for (Trackline trackline : mTracklineList){
                mMapboxMap.removePolyline(trackline.getPolylineOptions().getPolyline());
                Marker marker = trackline.getMarkerOptions().getMarker();
                Log.d(TAG, "removeAllTracklines: mMapboxMap=" + mMapboxMap + " marker=" + marker + " icon=" + marker.getIcon());
                mMapboxMap.removeMarker(marker);
            }
            mTracklineList.clear();
        }
    }

    /**
     * Shows the bottom popup for a tapped saved track. It lists name, distance, duration, speed
     * and ascent in the unit system chosen in SPUtils, and offers actions to hide, share and
     * recolour the track. The top tabs and menu are hidden while it is open, and its dismiss
     * listener shows them again.
     */
    public void popupTrackInfoWindow(Trackline trackline) {
        if(trackline == null){
            return;
        }
        DBTrack track = trackline.getDBTrack();
        setSurroundViewVisible(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_track_setting, null);
        TextView trackNameTv = view.findViewById(R.id.tv_setting_track_name);
        TextView trackDistanceTv = view.findViewById(R.id.tv_setting_track_distance);
        TextView trackDurationTv = view.findViewById(R.id.tv_setting_track_duration);
        TextView trackSpeedTV = view.findViewById(R.id.tv_setting_track_speed);
        TextView trackElevationTv = view.findViewById(R.id.tv_setting_track_elevetion);

        trackNameTv.setText(track.getName());

        if(SPUtils.getKeyAppIsUnitesImprial(mContext) == ConstUtil.UNIT_IMPERIAL){  //ImPerial
            // Uses 1609.34 metres per mile and 3.2808 feet per metre; for example, 5000 m shows as
            // 3.11 mi. Speed is stored per hour, so the same divisor yields mph.
            double distance =   track.getDistance() / 1609.34;
            double speed = track.getSpeed() / 1609.34;
            double elevation =  track.getElevation() * 3.2808;
            trackDistanceTv.setText(String.format("%.2f",distance) + " mi");
            trackSpeedTV.setText(String.format("%.2f",speed) + " mph");
            trackElevationTv.setText(String.format("%.2f", elevation) + " ft");
        }else{
            double distance =   track.getDistance() / 1000;
            double speed = track.getSpeed() / 1000;
            double elevation =  track.getElevation();
            trackDistanceTv.setText(String.format("%.2f",distance) + " km");
            trackSpeedTV.setText(String.format("%.2f",speed) + " km/h");
            trackElevationTv.setText(String.format("%.2f", elevation) + " m");
        }

        // Duration is stored in minutes: 135.5 gives hr = 2 and min = 15, shown as "2 hr 15 min".
        // Under an hour only minutes are shown.
        double hrdouble = track.getDuration();
        int hr = (int)(hrdouble / 60);
        int min = (int)(hrdouble % 60);
        if(hr == 0){
            trackDurationTv.setText(min + " min");
        }else{
            trackDurationTv.setText(hr + " hr " + min + " min");
        }

        ImageView acceptIv = view.findViewById(R.id.iv_setting_track_show);
        ImageView shareIv = view.findViewById(R.id.iv_setting_track_share);
        // Hiding persists isShow = false, so showTracklinesOnMap skips the track later. It removes
        // the line and marker now, and drops the track from the list only when that removal ran.
        acceptIv.setOnClickListener((v)->{
            track.setIsShow(false);
            DBTrackManager.get(mContext).update(track);
            if(removeTrackline(trackline)){
                mTracklineList.remove(trackline);
            }
            PopupWindowUtils.dismiss();
        });
        shareIv.setOnClickListener((v)->{
            // Sharing needs a phone-registered account and a network connection; otherwise a
            // dialog says which one is missing. When both hold, the track is passed as a
            // Serializable extra to the member picker.
            if(!MethodUtil.isRegisteredByPhone(mContext)){
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.hint_feature_for_id_user_no_bracket),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
            }else if (!NetworkUtil.isNetworkConnected(mContext)) {
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_network),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
            } else {
                // 关闭弹框
                PopupWindowUtils.dismiss();
                // 选择转发对象
                Intent intent = new Intent(mContext, SelectMembersActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", ConstUtil.SELECTDO_TYPE_SHARE_TYPE_TRACK);
                bundle.putSerializable("mytracks", track);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        //选择轨迹热线颜色
        GridView gridViewColor = view.findViewById(R.id.gv_setting_track_color);
        // The grid is a single row: each colour cell is 45 dp wide, the grid width is cells ×
        // colours, and there is no stretching, so every colour gets one fixed-width cell.
        ColorSelectAdapter colorSelectAdapter = new ColorSelectAdapter(mContext, track.getColor());
        int cellWidth = MethodUtil.dip2px(mContext, 45);
        int gridviewWidth = cellWidth * ColorUtil.FRAME_BG.length;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridViewColor.setLayoutParams(params);
        gridViewColor.setColumnWidth(cellWidth);
        gridViewColor.setHorizontalSpacing(0);
        gridViewColor.setStretchMode(GridView.NO_STRETCH);
        gridViewColor.setNumColumns(ColorUtil.FRAME_BG.length);
        gridViewColor.setAdapter(colorSelectAdapter);
        // Picking the current colour only moves the selection. A different index recolours the
        // line and marker and saves the new colour.
        gridViewColor.setOnItemClickListener((parent, v, position, id)->{
            colorSelectAdapter.updateView(position);
            if(position != track.getColor()){
                setTracklineColor(trackline, position);
            }
        });

        // 弹出Popupwindow
        PopupWindow popupWindow = PopupWindowUtils.showBottomPopupWindow(view, view,true);
        popupWindow.setOnDismissListener(() -> {
            setSurroundViewVisible(true);
        });
    }

    /**
     * Saves the new colour index, recolours the existing polyline in place, and replaces the start
     * marker, because its icon is a bitmap tinted when drawn. Position.fromLngLat takes longitude
     * first, the reverse of LatLng. The new marker options replace the old ones in the Trackline,
     * so a later removal finds the current marker. Requires mMapboxMap to be set.
     */
    private void setTracklineColor(Trackline trackline, int colorIndex){
        DBTrack track = trackline.getDBTrack();
        PolylineOptions polylineOptions = trackline.getPolylineOptions();
        MarkerOptions markerOptions = trackline.getMarkerOptions();
        track.setColor(colorIndex);
        DBTrackManager.get(mContext).update(track);
        polylineOptions.getPolyline().setColor(ColorUtil.FRAME_BG[colorIndex]);
        mMapboxMap.updatePolyline(polylineOptions.getPolyline());
        mMapboxMap.removeMarker(markerOptions.getMarker());
        MarkerOptions newMarkerOptions = drawStartMarker(Position.fromLngLat(markerOptions.getPosition().getLongitude(),
                markerOptions.getPosition().getLatitude())
                , ColorUtil.FRAME_BG[colorIndex], trackline.getDBTrack().get_id());
        trackline.setMarkerOptions(newMarkerOptions);
    }

    /**
     * Returns false and changes nothing when there is no map, so the caller keeps the Trackline in
     * its list.
     */
    private boolean removeTrackline(Trackline trackline){
        if(mMapboxMap != null){
            mMapboxMap.removePolyline(trackline.getPolylineOptions().getPolyline());
            mMapboxMap.removeMarker(trackline.getMarkerOptions().getMarker());
            return true;
        }
        return false;
    }

    /**
     * Opens the window that matches the recording state: the recording controls while started,
     * paused or resumed, otherwise the start/history window. The top tabs and menu are hidden
     * first, and the popup's dismiss listener restores them.
     */
    public void setTracks(View view){
        setSurroundViewVisible(false);
        if((mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_START) || (mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_PAUSE) || (mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_RESUME)){
            popupTrackRecordingWindow(view);
        }else{
            popupTrackPreRecordWindow(view);
        }
    }

    /**
     * Start window. Record begins a new track under a fresh UUID, starts TrackService, persists
     * the start status, arms the idle alert and switches to the recording window. History opens
     * MyTracksActivity.
     */
    private void popupTrackPreRecordWindow(View view) {
        View recordView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_track_before, null);
        PopupWindow recordingPopup = PopupWindowUtils.showBottomPopupWindow(recordView, view,true);
        recordingPopup.setOnDismissListener(() -> {
            // 添加动画
            setSurroundViewVisible(true);
        });

        //开始记录
        recordView.findViewById(R.id.bt_record).setOnClickListener((v)->{
            // Centres the map on the last known location before recording begins.
            MyLocationManager.moveToLastLocation(mContext, mMapboxMap);

            //生成新的UUID用作标记此次track
            String newTrackUUID =  "Track_" + MethodUtil.getUUID();
            // A save window closed without Save or Delete leaves the last track's points and line.
            clearTrackCache();
            if(mapSimplifyRoute != null){
                mMapboxMap.removePolyline(mapSimplifyRoute.getPolyline());
            }
            // The UUID must be stored before the service starts, because addLocation saves each
            // point under the UUID it reads back from SPUtils.
            SPUtils.setKeyTrackRecordUUID(mContext, newTrackUUID);
            activateTrackService();//绑定track service

            mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_START;
            SPUtils.setKeyTrackRecordStatus(mContext, ConstUtil.TRACK_RECORD_STATUS_START);
            mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
            mLocationUpdateHandler.postDelayed(mLocationUpdateRunnable, TRACK_ALERT_INTERVAL);

            // Cleared so that closing this window does not bring back the tabs and menu while the
            // recording window opens.
            recordingPopup.setOnDismissListener(null);
            popupTrackRecordingWindow(view);
        });

        //查看历史轨迹
        recordView.findViewById(R.id.bt_select).setOnClickListener((v)->{
            Intent intent = new Intent(mContext, MyTracksActivity.class);
            mContext.startActivity(intent);
            recordingPopup.dismiss();
        });
    }

    /**
     * 弹Track记录中的活动
     * @param view view
     */
    private void popupTrackRecordingWindow(View view) {
        // Shows the live stats panel; MyOnDismissListener hides it again when this popup closes.
        LinearLayout ll_track_recording_info_host = mView.findViewById(R.id.ll_recording_info);
        ll_track_recording_info_host.setVisibility(View.VISIBLE);
        View recordingView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_track_recording, null);
        mPauseBtn = recordingView.findViewById(R.id.bt_track_pause);
        Button stopBtn = recordingView.findViewById(R.id.bt_track_stop);
        // The label follows the state: Resume while paused, Pause otherwise.
        if(mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_PAUSE){
            mPauseBtn.setText(mContext.getString(R.string.button_resume));
        }else{
            mPauseBtn.setText(mContext.getString(R.string.button_pause));
        }
        PopupWindow recordingPopup = PopupWindowUtils.showBottomPopupWindow(recordingView, view,true);
        recordingPopup.setOnDismissListener(new MyOnDismissListener());

        //更新轨迹数据
        updataTrackInfoView();
        //暂停\继续
        mPauseBtn.setOnClickListener((v)->{
            // Resume restarts and rebinds the service and rearms the alert. Pause unbinds and
            // stops the service and cancels the alert, so no points or idle alerts arrive while
            // paused. The state is persisted either way, so resumeTrackRecord sees it after a
            // restart.
            if(mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_PAUSE){
                mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_RESUME;
                SPUtils.setKeyTrackRecordStatus(mContext, ConstUtil.TRACK_RECORD_STATUS_RESUME);
                mPauseBtn.setText(mContext.getString(R.string.button_pause));
                activateTrackService();
                mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
                mLocationUpdateHandler.postDelayed(mLocationUpdateRunnable, TRACK_ALERT_INTERVAL);
            }else{
                mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_PAUSE;
                SPUtils.setKeyTrackRecordStatus(mContext, ConstUtil.TRACK_RECORD_STATUS_PAUSE);
                mPauseBtn.setText(mContext.getString(R.string.button_resume));
                deactivateTrackService();
                mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
            }
        });
        //结束记录
        stopBtn.setOnClickListener((v)->{
            // The dismiss listener is dropped so closing this popup does not restore the tabs and
            // menu before the save window opens. The service is stopped only if still active,
            // since pause has already stopped it.
            recordingPopup.setOnDismissListener(null);
            if(mCurrentTrackStatus != ConstUtil.TRACK_RECORD_STATUS_PAUSE){
                deactivateTrackService();
            }
            mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
            popupTrackRecordedWindow(view);
        });
    }

    /**
     * 编辑并保存历史轨迹数据
     * @param view view
     */
    private void popupTrackRecordedWindow(View view) {
        // Save window shown after stop. The status becomes none straight away and is persisted, so
        // new points are ignored and a restart does not resume this track, whether the user saves,
        // deletes or just closes the window. The name field is prefilled through
        // MapBoxUtil.getAttachName and limited by ByteLimitFilter(32).
        View recordedView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_track_after, null);
        EditText mTrackNameEt = recordedView.findViewById(R.id.tv_track_new);
        mTrackNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        mTrackNameEt.setText(MapBoxUtil.getAttachName(mContext.getString(R.string.track_prefix_name) + " "));
        mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_NONE;
        SPUtils.setKeyTrackRecordStatus(mContext, ConstUtil.TRACK_RECORD_STATUS_NONE);
        // 删除滑迹
        View deleteBtn = recordedView.findViewById(R.id.bt_delete);
        // Delete drops the cached totals, every stored point of the current UUID and the preview
        // line. No DBTrack row exists yet at this stage.
        deleteBtn.setOnClickListener((v)->{
            // 清空跑马距离、时间
            clearTrackCache();
            DBLocationManager.get(mContext).deleteLocationByTrackUUID(SPUtils.getKeyTrackRecordUUID(mContext));
            // 关闭弹框
            PopupWindowUtils.dismiss();
            //删除MapView上面显示的轨迹线
            if(mapSimplifyRoute!=null && mMapboxMap!=null){
                mMapboxMap.removePolyline(mapSimplifyRoute.getPolyline());
            }
        });
        // 保存滑迹
        View saveBtn = recordedView.findViewById(R.id.bt_save);
        saveBtn.setOnClickListener((v)->{
            // The do/while(false) lets each failed check break out early, skipping the remaining
            // steps.
            do{
                // Fewer than three points counts as nothing recorded: the user is told, the cache
                // is cleared and the window closes. The stored points stay in the database.
                if(mPositionList == null || mPositionList.size() < 3){
                    DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_no_track_recorded),
                            mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    clearTrackCache();
                    PopupWindowUtils.dismiss();
                    break;
                }
                // 轨迹名称
                MethodUtil.dismissKeyBoard(mContext,mTrackNameEt);
                String trackName = mTrackNameEt.getText().toString();
                // 空名称判断
                if(TextUtils.isEmpty(trackName)){
                    ToastUtil.showNoRToast(mContext, mContext.getString(R.string.fragment_map_emptyname_tips), Toast.LENGTH_SHORT);
                    break;
                }
                //获取trackUUID，用于寻找对应的Postition点集合
                String uuid = SPUtils.getKeyTrackRecordUUID(mContext);
                // 插入一条数据
                DBTrack track = new DBTrack(trackName,mDistance,mDuration,mSpeed,mEle,uuid, ColorUtil.getRandomColorIndex(), false);
                DBTrackManager.get(mContext).insert(track);
                // The row and its points are kept only when storage permission exists and the GPX
                // file, named after the UUID, is written. Otherwise both are deleted again and a
                // failure toast is shown.
                if(PermissionUtil.hasStoragePermission(mContext)){
                    // 写文件
                    String gpxFileName = uuid + ".gpx";
                    if(!GPXUtils.writeGpx(mPositionList, trackName, gpxFileName)){
                        //若轨迹文件写入失败，则清除数据库中的轨迹的相关数据
                        ToastUtil.showNoRToast(mContext, mContext.getString(R.string.toast_fail_save), Toast.LENGTH_SHORT);
                        //删除track record
                        DBTrackManager.get(mContext).delete(track);
                        //删除location point,与track record一一对应
                        List<DBLocation> locations = DBLocationManager.get(mContext).getLocationByTrackUUID(uuid);
                        if(locations!=null && locations.size() > 0){
                            DBLocationManager.get(mContext).deleteLocationByTrackUUID(uuid);
                        }
                    }
                }else{
                    ToastUtil.showNoRToast(mContext, mContext.getString(R.string.toast_fail_save), Toast.LENGTH_SHORT);
                    //删除track record
                    DBTrackManager.get(mContext).delete(track);
                    //删除location point,与track record一一对应
                    List<DBLocation> locations = DBLocationManager.get(mContext).getLocationByTrackUUID(uuid);
                    if(locations!=null && locations.size() > 0){
                        DBLocationManager.get(mContext).deleteLocationByTrackUUID(uuid);
                    }
                }
                // 清空跑马距离、时间
                clearTrackCache();
                // 关闭弹框
                PopupWindowUtils.dismiss();
                //删除MapView上面显示的轨迹线
                if(mapSimplifyRoute!=null && mMapboxMap!=null){
                    mMapboxMap.removePolyline(mapSimplifyRoute.getPolyline());
                }
            }while(false);
        });
        // 弹出Popupwindow
        PopupWindow popupWindow = PopupWindowUtils.showBottomPopupWindow(recordedView, view,true);
        // MyOnDismissListener restores the tabs and menu on close and hides the stats panel and
        // the dot, since the status is now none.
        popupWindow.setOnDismissListener(new MyOnDismissListener());

        // 曲线平滑与动画
        mapSimplifyRoute = newSimplifyMap(mPositionList, Color.parseColor("#F36E26"), 4.0f);
        setSurroundViewVisible(false);
    }

    /**
     * Draws the points as a polyline and returns its options. It returns null when there are fewer
     * than two points, the width is not positive, or simplification leaves fewer than two points.
     * PolylineUtils.simplify runs with tolerance 0.0. Position holds longitude first, so each
     * point is turned into LatLng(latitude, longitude).
     */
    private PolylineOptions drawSimplify(List<Position> srcMapRoutes, int color, float width) {
        Position[] routePoints;
        Position[] simpleRoutePoints;
        if(srcMapRoutes != null && srcMapRoutes.size() > 1){
            if(width > 0){
                // 曲线优化
                routePoints = new Position[srcMapRoutes.size()];
                for(int index = 0; index < srcMapRoutes.size(); index++) {
                    routePoints[index] = srcMapRoutes.get(index);
                }

                // 用Geojson的库来进行简约化
                simpleRoutePoints = PolylineUtils.simplify(routePoints, 0.0D);
                if(simpleRoutePoints != null && simpleRoutePoints.length > 1) {
                    // 重新绘制轨迹
                    LatLng[] latLngs = new LatLng[simpleRoutePoints.length];
                    for(int index = 0; index < simpleRoutePoints.length; ++index) {
                        latLngs[index] = new LatLng(simpleRoutePoints[index].getLatitude(), simpleRoutePoints[index].getLongitude());
                    }
                    //画线
                    PolylineOptions polylineOptions = new PolylineOptions().add(latLngs)
                            .color(color).width(width);
                    mMapboxMap.addPolyline(polylineOptions);
                    return polylineOptions;
                }
            }
        }
        return null;
    }

    /**
     * Redraws the preview from the cached points: the previous preview held in mapSimplifyRoute is
     * removed first, then the new line is drawn, and callers store the return value back into
     * mapSimplifyRoute. With one point or none it returns null without touching the map.
     */
    private PolylineOptions newSimplifyMap(List<HashMap<String, Object>> mPositionList2, int color, float width) {
        if(mPositionList2 == null || mPositionList2.size() <= 1){
            return null;
        }
        List<Position> srcRoutes = new ArrayList<>();
        for(HashMap<String , Object> hash : mPositionList2) {
            srcRoutes.add((Position) hash.get("position"));
        }
        //先清除再画线条
        PolylineOptions option = mapSimplifyRoute;
        if(option != null){
            mMapboxMap.removePolyline(option.getPolyline());
        }
        //画线
        return drawSimplify(srcRoutes, color, width);
    }

    /**
     * 设置周围显示 true:显示 false:影藏
     * @param display  显示的flag
     */
    private void setSurroundViewVisible(boolean display) {
        // 动画整体向下移入
        TranslateAnimation showSet = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                ,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF
                , -1, Animation.RELATIVE_TO_SELF,0);
        // Show slides the tabs from one own height above into place, and hide slides them from
        // place to one height up; both last 300 ms.
        showSet.setDuration(300);
        // 动画整体向上移出
        TranslateAnimation hideSet = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                ,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF
                ,0, Animation.RELATIVE_TO_SELF,-1);
        hideSet.setDuration(300    );
        RelativeLayout ll_map_menu = mView.findViewById(R.id.rl_mapview_menu);
        TextView tv_map_hint = mView.findViewById(R.id.tv_map_hint);
        // The geofence hint is shown again only if SPUtils reports an active geofence.
        if(display) {
            mTabLayout.startAnimation(showSet);
            mTabLayout.setVisibility(View.VISIBLE);

            ll_map_menu.setVisibility(View.VISIBLE);
            tv_map_hint.setVisibility(SPUtils.getKeyGeofenceIsActive(mContext)? View.VISIBLE:View.GONE);
        } else {
            mTabLayout.startAnimation(hideSet);
            mTabLayout.setVisibility(View.GONE);

            ll_map_menu.setVisibility(View.GONE);
            tv_map_hint.setVisibility(View.GONE);
        }
    }

    //初始化位置显示
    public LocationLayerPlugin initLocationPlugin(){
        // When location permission is granted, returns a location layer plugin after starting the
        // location engine and placing the puck at the last known location, or at the default one
        // when none is known. Without permission it returns null and requests permission with this
        // class as the listener; onPermissionResult then runs this method again. The cast requires
        // mContext to be an Activity.
        LocationLayerPlugin locPlugin = null;
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(mContext)) {
            initLocationEngine();

            locPlugin = new LocationLayerPlugin(mMapView, mMapboxMap, mLocationEngine);
            // Set the plugin's style and render mode
            locPlugin.applyStyle(R.style.style_mapplugin);
            locPlugin.setRenderMode(4);

            //获取上次定位位置，若无则定位默认值
            Location lastLocation = MyLocationManager.getLastBestLocation(mContext);
            if(lastLocation == null){
                lastLocation = MyLocationManager.getDefaultLocation();
            }
            locPlugin.forceLocationUpdate(lastLocation);
        } else {
            PermissionsManager permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions((Activity)mContext);
        }

        return locPlugin;
    }

    /**
     * Creates the location engine once and reuses it on later calls, set to high accuracy with
     * updates no faster than every 1000 ms. The lint suppression relies on initLocationPlugin
     * checking the permission first.
     */
    @SuppressLint("MissingPermission")
    private void initLocationEngine() {
        if(mLocationEngine == null){
            LocationEngineProvider locationEngineProvider = new LocationEngineProvider(mContext);
            mLocationEngine = locationEngineProvider.obtainBestLocationEngineAvailable();
            mLocationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
            mLocationEngine.setFastestInterval(1000);
            mLocationEngine.requestLocationUpdates();
        }
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    @Override
    public void onPermissionResult(boolean granted) {
        // On grant the plugin is built; a denial leaves the map without the location layer.
        if (granted) {
            initLocationPlugin();
        }
    }

    /**
     * Handles each location from TrackService. The camera follows every location, but the point is
     * kept only while the status is neither none nor stop. A kept point rearms the idle alert, is
     * appended with the device's current time, is stored under the current UUID and updates the
     * totals. The stats and preview line are then refreshed.
     */
    public void addLocation(Location location) {
        Log.d(TAG, "addLocation");
        //显示的时候，中心位置的移动自动
        MyLocationManager.setCameraPosition(mMapboxMap, location);
        if(mPositionList == null || mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_NONE || mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_STOP){
            return;
        }

        mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
        mLocationUpdateHandler.postDelayed(mLocationUpdateRunnable, TRACK_ALERT_INTERVAL);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // A missing altitude is recorded as 0 m.
        double altitude = location.hasAltitude() ? location.getAltitude(): 0;
        Date currentDate = new Date();
        HashMap<String, Object> newPos = new HashMap<>();
        Position newPosition = Position.fromCoordinates(longitude, latitude, altitude);
        newPos.put("position", newPosition);
        newPos.put("date",currentDate);
        mPositionList.add(newPos);

        //保存新增的定位点
        DBLocationManager.get(mContext).insertLocation(newPosition, SPUtils.getKeyTrackRecordUUID(mContext));

        List<Position> mapRoutes = new ArrayList<>();

        //轨迹线路数据
        if(mPositionList.size() > 1){
            HashMap<String , Object> hash = mPositionList.get(mPositionList.size() - 2);
            HashMap<String , Object> hash2 = mPositionList.get(mPositionList.size() - 1);
            Position positionPrev = (Position) hash.get("position");
            Position positionThis = (Position) hash2.get("position");
            double latPrev = positionPrev.getLatitude();
            double longPrev = positionPrev.getLongitude();
            double mElePrev = positionPrev.getAltitude();
            double latThis = positionThis.getLatitude();
            double longThis = positionThis.getLongitude();
            double mEleThis = positionThis.getAltitude();

            double instantDistance = GPXUtils.distance(latPrev, longPrev, mElePrev, latThis, longThis, mEleThis);

            mDistance = mDistance + instantDistance;						// 获取跑步距离

            long nowTime = currentDate.getTime();
            long firstTime = ((Date)mPositionList.get(0).get("date")).getTime();
            // Unlike resumeTrackRecord, the span keeps fractions: points 600500 ms apart give
            // 600.5 s.
            double seconds = (double)(nowTime - firstTime)/1000;
            if(seconds == 0){
                seconds = 1;
            }
            mSpeed = mDistance * 3600 / seconds;		// 获取速度

            mDuration = seconds / 60;  // 获取时间

            for(int i = 0; i < mPositionList.size(); i++) {
                HashMap<String , Object> locHash = mPositionList.get(i);
                Position position = (Position) locHash.get("position");
                mapRoutes.add(position);
            }
            // Ascent is recomputed over the whole track once there are more than ten points.
            if(mapRoutes.size() > 10){
                mEle = GPXUtils.parseAscentByPostion(ConstUtil.TRACK_ASCENT_INTERVAL, mapRoutes);	// 获取海拔
            }
        }

        updataTrackInfoView();
    }

    /**
     * Shows the running totals in metric or imperial units, using the same conversions as
     * popupTrackInfoWindow. It then redraws the preview line from all cached points, so each new
     * point redraws the whole line. When any text view is missing the text is skipped, but the
     * line is still drawn.
     */
    public void updataTrackInfoView(){
        //更新轨迹信息
        if(mDistanceTv != null && mDurationTv != null && mSpeedTv != null && mElevetionTv != null){
            if (SPUtils.getKeyAppIsUnitesImprial(mContext) == ConstUtil.UNIT_IMPERIAL){  //ImPerial
                double distance = mDistance/1609.34;
                double speed = mSpeed / 1609.34;
                double elevation = mEle * 3.2808;
                mDistanceTv.setText(String.format("%.2f",distance) + " mi");
                mSpeedTv.setText(String.format("%.2f",speed) + " mph");
                mElevetionTv.setText(String.format("%.2f", elevation) + " ft");
            }else{
                double distance =  mDistance/1000;
                double speed = mSpeed / 1000;
                double elevation =  mEle;
                mDistanceTv.setText(String.format("%.2f",distance) + " km");
                mSpeedTv.setText(String.format("%.2f",speed) + " km/h");
                mElevetionTv.setText(String.format("%.2f", elevation) + " m");
            }

            double hrdouble = mDuration;
            int hr = (int)(hrdouble / 60);
            int min = (int)(hrdouble % 60);
            if(hr == 0){
                mDurationTv.setText(min + " min");
            }else{
                mDurationTv.setText(hr + " hr " + min + " min");
            }
        }
        mapSimplifyRoute = newSimplifyMap(mPositionList, Color.parseColor("#F36E26"), 4.0f);
    }

    //启动并绑定track service
    private void activateTrackService(){
        // From API 26 the service is started with startForegroundService, below that with
        // startService. Binding as well delivers the binder to onServiceConnected, where the
        // location callback is set. bound records whether bindService succeeded, so
        // deactivateTrackService unbinds only then.
        if(Build.VERSION.SDK_INT >= 26){
            mContext.startForegroundService(mTrackServiceIntent);
        }else{
            mContext.startService(mTrackServiceIntent);
        }
        bound = mContext.bindService(mTrackServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void deactivateTrackService(){
        // Unbinds only once a bind was made, even before the connection reports it, since
        // unbinding a connection that is not bound throws. The service is also stopped, because
        // it was started as well as bound.
        if(bound){
            mContext.unbindService(mServiceConnection);
            mContext.stopService(mTrackServiceIntent);
            bound = false;
        }
    }

    /**
     * Pauses a recording from outside the popup, with the same effects as the pause button: the
     * status is persisted, the service stopped, the alert cancelled, and the button relabelled if
     * the recording window has been built.
     */
    public void updateTrackRecordPop(){
        mCurrentTrackStatus = ConstUtil.TRACK_RECORD_STATUS_PAUSE;
        SPUtils.setKeyTrackRecordStatus(mContext, ConstUtil.TRACK_RECORD_STATUS_PAUSE);
        deactivateTrackService();
        mLocationUpdateHandler.removeCallbacks(mLocationUpdateRunnable);
        if(mPauseBtn != null){
            mPauseBtn.setText(mContext.getString(R.string.button_resume));
        }
    }

    /**
     * On connection the binder yields the service instance. Its location callback sends every
     * non-null location to addLocation on this manager.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bound = true;
            TrackService.TrackBinder binder = (TrackService.TrackBinder)iBinder;
            TrackService trackService = binder.obtainService();
            trackService.setLocationCallback(location -> {
                if(location != null){
                    addLocation(location);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bound = false;
        }
    };

    /**
     * True from a successful bindService until unbinding or disconnection.
     */
    private boolean bound = false;

    /**
     * Starts or stops the red dot's flashing. The dot is hidden only when an animation is set on
     * it.
     */
    public void setTrackDotAnimation(boolean showAnim){
        if(mRedFlashDotIv != null){
            if(showAnim){
                mRedFlashDotIv.startAnimation(mTrackDotAnimation);
                mRedFlashDotRl.setVisibility(View.VISIBLE);
            }else{
                if(mRedFlashDotIv.getAnimation() != null){
                    mRedFlashDotIv.clearAnimation();
                    mRedFlashDotRl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Closing a recording or save popup brings back the tabs and menu and hides the stats panel.
     * The red dot keeps flashing only while a recording is unfinished.
     */
    private class MyOnDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Looked up once when the listener is created, so mView must already hold this view.
         */
        LinearLayout ll_track_recording_info_host = mView.findViewById(R.id.ll_recording_info);

        @Override
        public void onDismiss() {
            setSurroundViewVisible(true);
            ll_track_recording_info_host.setVisibility(View.GONE);
            if(mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_STOP || mCurrentTrackStatus == ConstUtil.TRACK_RECORD_STATUS_NONE){
                mRedFlashDotIv.clearAnimation();
                mRedFlashDotRl.setVisibility(View.GONE);
            }else{
                mRedFlashDotIv.startAnimation(mTrackDotAnimation);
                mRedFlashDotRl.setVisibility(View.VISIBLE);
            }
        }
    }
}
