/*
 * Drives the map's geofence feature: it draws the stored rectangular fence as a polygon, offers a
 * bottom popup to disable or share an active fence, and runs a two-step mode in which the user
 * frames a square of the visible map and saves it. Fence corners are kept in the database as
 * integers of degrees times 100000, so reads divide by 100000.0 and writes multiply and truncate.
 * Whether a fence is active is a shared-preferences flag, kept apart from the database row, and
 * setGeoFence uses that flag to choose between the popup and the framing mode. Entering either
 * mode hides the tab bar and map menu, and leaving it restores them. Two static helpers work
 * without an instance: one sends the current location as a pin to the people tied to the fence,
 * and the other tests whether the last known location lies outside a given rectangle.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/*
    1. GeofenceManager owns the follow three modes:
            a. normal mode: drawing geofence;
            b. PopupWindow with "Disable" and "Share"
            c. TopHalf:use to create rectangle geofence;
      "c" is a special mode of "a", which is a temporary mode.After create TopHalf mode,the mode 
      will roll back the "a".
    2. How to create a rectangle geofence? 
            a. call setGeoFence() in normal mode, then switch to TopHalf mode;
            b. move MapView and set the rectangle;
            c. click left or right button to determines the rectangle. If shared, the next mode 
            will be choosing the colleagues;otherwise, the next mode will be roll back "a";
            d. "left" button is always the previous button of "right" button.
*/
public class GeofenceManager {
	private final static String TAG = "GeofenceManager";
	private MapboxMap mMapboxMap;
	private Context mContext;
	private View mView;
	private MapView mMapView;
	private TabLayout mTabLayout;
	//geofence flag percent
	private static final float GEOFENCE_VIEW_RATIO = 0.1f;
	public static final String INTENT_GEOFENCE_OUT_NOTIFY = "com.alvonor.talkabout.geofence.notify";

	/**
	 * Every method looks views up by id in the given root view, so it must contain the map view,
	 * the framing overlay, the menu, the hint and the flag views. The map may be null;
	 * showGeofenceRegion and getRectGeoFencePoints then return early.
	 */
	public GeofenceManager(Context context, View view, TabLayout tabLayout,
                           MapboxMap mapboxMap) {
		this.mContext = context;
		this.mView = view;
		this.mMapboxMap = mapboxMap;
		this.mTabLayout = tabLayout;
		mMapView = (MapView) view.findViewById(R.id.mapView);
	}

	//get lat and lng of geofence.
	public static LatLng getGeofenceCenterLatLng(DBGeoFence gfen) {
		// Halves the span between the corners in integer units, so an odd span loses half a unit.
		// For example, a top of 3200000 and a bottom of 3100000 give 3100000 + 50000 = 3150000,
		// which is 31.5 degrees.
		int centerLat = gfen.getLeftTopLat()-gfen.getRightBottomLat();
		centerLat = gfen.getRightBottomLat() + centerLat/2;
		int centerLng = gfen.getRightBottomLng()-gfen.getLefTopLng();
		centerLng = gfen.getLefTopLng() + centerLng/2;
		double lat = centerLat / 100000.0;
		double lng = centerLng / 100000.0;
		// Returns null when the computed center fails MyLocationManager's validity check, so
		// callers must handle null.
		if (MyLocationManager.isValidMapboxLocation(lat, lng)) {
			return new LatLng(lat, lng);
		}
		return null;
	}
	//draw geofence
	public void showGeofenceRegion() {
		if (mMapboxMap == null) {
			// mMapboxMap may not init completed currently
			return;
		}
		//clear polygon
		List<Polygon> polygons = mMapboxMap.getPolygons();
		// when return to default status, remove all exist polygons.
		if (polygons.size() > 0) {
			// Removes the map's existing polygons, including any not made here, before drawing the
			// stored fence.
			for (int i = 0; i < polygons.size(); i++) {
				mMapboxMap.removePolygon(polygons.get(i));
			}
		}
		List<LatLng> points = new ArrayList<LatLng>();
		DBGeoFenceManager gfenManager=DBGeoFenceManager.get(mContext);
		// Only one fence row is read. If there is no row or the active flag is off, no polygon is
		// added and the flag view is left as it is.
		DBGeoFence gfen=gfenManager.query();
		if (gfen != null) {	//set definite geofence
			if (SPUtils.getKeyGeofenceIsActive(mContext)) {
				// the geofence is active
				double leftTopLat=gfen.getLeftTopLat()/100000.0;
				double leftTopLng=gfen.getLefTopLng()/100000.0;
				double rightBottomLat=gfen.getRightBottomLat()/100000.0;
				double rightBottomLng=gfen.getRightBottomLng()/100000.0;
				// Expands the two stored corners into the four vertices of the rectangle in ring
				// order: top-left, top-right, bottom-right, bottom-left.
				points.add(new LatLng(leftTopLat,leftTopLng));
				points.add(new LatLng(leftTopLat,rightBottomLng));
				points.add(new LatLng(rightBottomLat,rightBottomLng));
				points.add(new LatLng(rightBottomLat,leftTopLng));

				PolygonOptions polygon = new PolygonOptions()
				// geofence
				.addAll(points)
						// geofence filled color
						.fillColor(Color.parseColor("#19001400"))
						// geofence border color
						.strokeColor(Color.parseColor("#19001400"));
				mMapboxMap.addPolygon(polygon);
				setGeoFlagVisible(true);
			}
		}
	}
	//get points of rectangle geofence
	private List<LatLng> getRectGeoFencePoints() {
		if (mMapboxMap == null) {
			// mMapboxMap may not init completed currently
			return null;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		int width = mMapView.getWidth();
		int height = mMapView.getHeight();
		float ratio = GEOFENCE_VIEW_RATIO;
		// Builds a square inset from the top-left of the map view, with its side set by the
		// shorter view dimension and the same ratio that is passed to the mask in
		// setGeofenceRegion. For example, a 1080x1920 view gives corners at (108,108) and
		// (972,972) pixels.
		float viewLocLeftTopX = ratio * (width >= height ? height : width);
		float viewLocLeftTopY = viewLocLeftTopX;
		float viewLocRightDownX = (width >= height ? height : width)
				- viewLocLeftTopX;
		float viewLocRightDownY = viewLocRightDownX;

		// Converts those screen pixels to map coordinates through the current camera, so the
		// result depends on where the user has panned and zoomed. Only two corners are returned,
		// top-left first.
		LatLng geofenceLeftTopPoint = mMapboxMap
				.getProjection()
				.fromScreenLocation(
						new PointF(viewLocLeftTopX, viewLocLeftTopY));
		LatLng geofenceRightBottomPoint = mMapboxMap
				.getProjection()
				.fromScreenLocation(
						new PointF(viewLocRightDownX, viewLocRightDownY));
		points.add(geofenceLeftTopPoint);
		points.add(geofenceRightBottomPoint);

		return points;
	}
	//"add" of geofence
	public void setGeoFence() {
		// Hides the tab bar and menu first; the popup's dismiss listener or the framing buttons
		// bring them back.
		setSurroundViewVisible(false);
		if (SPUtils.getKeyGeofenceIsActive(mContext)) {
			// if exist geofence region, switch to PopupWindow mode
			showGenfencePopupWindow();
		}else{
			// if no geofence region, switch to TopHalf mode
			setGeofenceRegion();
		}
	}
	//the PopupWindow mode regard button actions.
	private void showGenfencePopupWindow() {
        View genFenceView = LayoutInflater.from(mContext).inflate(
                R.layout.popup_window_geofence, null);
		Button btnGenfenceDisable = (Button) genFenceView
				.findViewById(R.id.bt_genfence_disable);
		Button btnGenfenceShare = (Button) genFenceView
				.findViewById(R.id.bt_genfence_share);

		// Disable undoes what a saved fence set up: the listener in the application, the flag
		// view, the database rows, the three fence preferences and the drawn polygons.
		btnGenfenceDisable.setOnClickListener(v -> {
            // no geofence, return default mode.
            // disable geofence
			//disable GeofenceListener
            ((TaApplication)mContext.getApplicationContext()).unRegisterGeofenceListenr();
            setGeoFlagVisible(false);
            // remove geofence table;
            DBGeoFenceManager geofenceManager=DBGeoFenceManager.get(mContext);
            // remove all geofence from database;
            geofenceManager.deleteAll();
            // set isActive flag of geofence to false;
            SPUtils.setKeyGeofenceIsActive(mContext, false);
            SPUtils.setKeyGeofenceColleaguesID(mContext, null);
            SPUtils.setKeyGeofenceOutRangeStatus(mContext,false);
            // remove mapbox geofence
            List<Polygon> polygons = mMapboxMap.getPolygons();
            if (polygons!=null&&polygons.size() > 0) {
                for (int i = 0; i < polygons.size(); i++) {
                    mMapboxMap.removePolygon(polygons.get(i));
                }
            }
            PopupWindowUtils.dismiss();
        });

		btnGenfenceShare.setOnClickListener(v -> {
            TaApplication taApp=(TaApplication)mContext.getApplicationContext();
            //if no connected, return
            if (taApp.getConnectStatus() != BluetoothGatt.STATE_CONNECTED) {
                // Sharing needs a connected Bluetooth GATT link. Without one, a dialog is shown
                // and the popup stays open.
                DialogUtils.showSingleDialog(mContext,
                        mContext.getString(R.string.dialog_content_without_radio),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
            }else {
                PopupWindowUtils.dismiss();
                // Opens the member picker with the geofence-share type in the "type" extra.
                Intent it = new Intent(mContext,
                        SelectMembersActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("type",
                        ConstUtil.SELECTDO_TYPE_SHARE_TYPE_GEOFENCE);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });
		
		// Whenever this popup is dismissed, the surrounding views are restored.
		PopupWindowUtils.showBottomPopupWindow(genFenceView, genFenceView, true).setOnDismissListener(() -> {
			setSurroundViewVisible(true);
		});
	}
	//switch to TopHalf mode
	private void setGeofenceRegion() {
		final RelativeLayout rlGenFenceRange = (RelativeLayout) mView
				.findViewById(R.id.rl_genfence_tophalf);
		final TextView tvInfo = (TextView) mView.findViewById(R.id.tv_tips);
		final Button btnLeft = (Button) mView
				.findViewById(R.id.bt_genfence_left);
		final Button btnRight = (Button) mView
				.findViewById(R.id.bt_genfence_right);
		final FrameLayout flCover = (FrameLayout) mView
				.findViewById(R.id.fl_geofence);
		// Shows the framing overlay, which stays until a left-button press or a connected share
		// hides it.
		flCover.setVisibility(View.VISIBLE);

		// The button labels double as the mode's state: Cancel/Set is the first step and Just
		// me/Share the second, and the click handlers branch on the current text.
		tvInfo.setText(R.string.popup_window_geofence_tips1);
		btnLeft.setText(R.string.button_cancel);
		btnRight.setText(R.string.button_set);

		// Waits for the map view's next layout so its size is known before the mask is built. The
		// listener removes itself, so the mask is built once each time this mode is entered.
		mMapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mMapView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						// draw mask map
						// use color for grid lines and border
						Bitmap gridMask = MethodUtil.createRectMaskOnView(
								mMapView,
								mContext.getResources().getColor(
										R.color.geofence_transparent_color),
								GEOFENCE_VIEW_RATIO);
						BitmapDrawable draw = new BitmapDrawable(
								mContext.getResources(), gridMask);
						rlGenFenceRange.setBackground(draw);
					}
				});

		// Cancel, shown before saving, only closes the mode. Just me, shown after saving, also
		// starts fence listening and draws the saved fence. In both cases the overlay hides and
		// the surrounding views return.
		btnLeft.setOnClickListener(v -> {
            //cancel set geofence;
            if (btnLeft.getText().toString().equals(mContext
                    .getString(R.string.button_cancel))) {
            } else if (btnLeft.getText().toString()
                    .equals(mContext.getString(R.string.button_justme))) {
                //just me;
                //enable GeofenceListener
                ((TaApplication)mContext.getApplicationContext()).registerGeofenceListener();
                showGeofenceRegion();
            }
            flCover.setVisibility(View.GONE);
            setSurroundViewVisible(true);
        });

		btnRight.setOnClickListener(v -> {
            //set geofence
            if (btnRight.getText().toString()
                    .equals(mContext.getString(R.string.button_set))) {

                // Set saves the framed square at once, before the user chooses Just me or Share,
                // so a fence row and the active flag exist from this point on.
                btnLeft.setText(R.string.button_justme);
                btnRight.setText(R.string.button_share);
                tvInfo.setText(R.string.popup_window_geofence_tips2);

                List<LatLng> points = getRectGeoFencePoints();
                LatLng leftTopPoint = points.get(0);
                LatLng rightBottomPoint = points.get(1);
                // The cast truncates toward zero, keeping five decimal places; for example,
                // 31.234567 becomes 3123456.
                int leftTopLat = (int) (leftTopPoint.getLatitude() * 100000);
                int leftTopLng = (int) (leftTopPoint.getLongitude() * 100000);
                int rightBottomLat = (int) (rightBottomPoint.getLatitude() * 100000);
                int rightBottomLng = (int) (rightBottomPoint.getLongitude() * 100000);

                long currUserId = SPUtils.getKeyUserId(mContext);
                // The current user id fills both of the first two constructor arguments.
                // sendGeofenceNotify later compares getCreatorId with this user id to decide who
                // receives pins.
                DBGeoFence gfence = new DBGeoFence(currUserId, currUserId,
                        leftTopLat, leftTopLng, rightBottomLat, rightBottomLng);
                DBGeoFenceManager geoFenceManager = DBGeoFenceManager
                        .get(mContext);
                geoFenceManager.insert(gfence);

                // Resets the out-of-range status and clears the colleague list, so the new fence
                // starts with no recipients.
                SPUtils.setKeyGeofenceOutRangeStatus(mContext, false);
                SPUtils.setKeyGeofenceColleaguesID(mContext, null);
                SPUtils.setKeyGeofenceIsActive(mContext, true);
            } else if (btnRight.getText().toString()
                    .equals(mContext.getString(R.string.button_share))) {
                // The listener is registered before the connection check. A share attempt without
                // a link therefore still turns listening on, while the overlay stays up for
                // another try.
                TaApplication taApp=(TaApplication)mContext.getApplicationContext();
                ((TaApplication)mContext.getApplicationContext()).registerGeofenceListener();
                //enable GeofenceListener
                if (taApp.getConnectStatus() != BluetoothGatt.STATE_CONNECTED) {
                    DialogUtils.showSingleDialog(mContext,
                            mContext.getString(R.string.dialog_content_without_radio),
                            mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                } else {
                    // Direct to member or group

                    Intent it = new Intent(mContext,
                            SelectMembersActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("type",
                            ConstUtil.SELECTDO_TYPE_SHARE_TYPE_GEOFENCE);
                    it.putExtras(bd);
                    mContext.startActivity(it);
                    // The fence is drawn and the mode closed only after the picker has been
                    // launched.
                    showGeofenceRegion();
                    flCover.setVisibility(View.GONE);
                    setSurroundViewVisible(true);
                }
            }
        });
	}
	//set visible/disvisible the other UI;
	private void setSurroundViewVisible(boolean visible) {
		// animShow slides the tab bar up by its own height as it hides, and animShowOut slides it
		// back down from above as it appears; each runs for 300 ms.
		TranslateAnimation animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
		TranslateAnimation animShowOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);
		animShowOut.setDuration(300);
		final RelativeLayout rlMenu = (RelativeLayout) mView
				.findViewById(R.id.rl_mapview_menu);
		if (visible) {
			mTabLayout.startAnimation(animShowOut);
			mTabLayout.setVisibility(View.VISIBLE);
			rlMenu.setVisibility(View.VISIBLE);
			// When restoring, the flag follows the stored active flag rather than any value from
			// the caller.
			setGeoFlagVisible(SPUtils.getKeyGeofenceIsActive(mContext));
		} else {
			mTabLayout.startAnimation(animShow);
			mTabLayout.setVisibility(View.GONE);
			rlMenu.setVisibility(View.GONE);
			setGeoFlagVisible(false);
		}
	}
	//set visible/disvisible geofence ranger
	private void setGeoFlagVisible(boolean visible) {
		TextView tvMapHint = (TextView) mView.findViewById(R.id.tv_map_hint);
		ImageView ivFlag = (ImageView) mView.findViewById(R.id.v_geofence_flag);
		// The flag icon is set before the null check, so it changes even without a tab layout. The
		// hint text is shown only while the tab layout is visible.
		ivFlag.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (mTabLayout == null) {
			return;
		}
		if (mTabLayout.getVisibility() == View.GONE) {
			tvMapHint.setVisibility(View.GONE);
		} else {
			tvMapHint.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	/*send geofence message to specific friends, all the group/member 
	 on defiant geofence  */
	public static void sendGeofenceNotify(Context mContext){
		Log.i(TAG,"sendGeofenceNotify");
		// The application object is taken from Mapbox's stored context and cast, so it must be a
		// TaApplication.
		TaApplication taApp=(TaApplication)Mapbox.getApplicationContext();
		DBGeoFence gfence=DBGeoFenceManager.get(mContext).query();
		// Nothing is sent without a stored fence and a last known location.
		if (gfence==null) {
			return;
		}
		Location loc=MyLocationManager.getLastBestLocation(mContext);
		if (loc==null) {
			return;
		}
		int lat=(int) (loc.getLatitude()*100000);
		int lng=(int) (loc.getLongitude()*100000);
		String waypointName=mContext.getString(R.string.attach_name_waypoint);
		
		// Colleague ids are parsed from a '#'-separated preference string.
		List<Long> colleagues=MethodUtil.string2ArrayLongList(
				SPUtils.getKeyGeofenceColleaguesID(mContext), "#");
		long creatorId=gfence.getCreatorId();
		// The creator sends one pin to each colleague. Anyone else sends a single pin, either to
		// the stored group (group flag true) or back to the creator.
		if(creatorId==SPUtils.getKeyUserId(mContext)){
			// the creator
			if (colleagues==null||colleagues.size()<1) {
				//empty set geofence
				return;
			}
			Log.i(TAG, "sendGeofenceNotify: colleagues size "+colleagues.size());
			for (long colleague : colleagues) {
				taApp.shareLocationPin(colleague, false, lat, lng, waypointName);
			}
		}else{
			// shared Geofence, send loction pin to the specific member or group
			if (SPUtils.getKeyGeofenceIsFromGroup(mContext)) {
				long groupId=SPUtils.getKeyGeofenceGroupId(mContext);
				taApp.shareLocationPin(groupId, true, lat, lng, waypointName);
				//send location to group
			}else{
				taApp.shareLocationPin(creatorId, false, lat, lng, waypointName);
				//send location to member
			}
			
		}
	}
	/*check whether the current location is out of geofence*/
	public static boolean isCurrentLocationOutOfGeofence(Context context,LatLng leftTopLatLng,LatLng rightBottomLatLng){
		// the current location must not be null;
		Location currLoc = MyLocationManager.getLastBestLocation(context);
		// Returns false when no location is known. A location counts as inside when it lies
		// between the left and right longitudes and between the bottom and top latitudes, with
		// edges counting as inside. For example, corners (32, 120) and (31, 121) with a location
		// at (31.5, 121.2) give true, because 121.2 exceeds 121.
		return currLoc != null
				&& (currLoc.getLongitude() < leftTopLatLng.getLongitude()
                || currLoc.getLongitude() > rightBottomLatLng.getLongitude()
                ||currLoc.getLatitude() > leftTopLatLng.getLatitude()
                || currLoc.getLatitude() < rightBottomLatLng.getLatitude());
	}
}
