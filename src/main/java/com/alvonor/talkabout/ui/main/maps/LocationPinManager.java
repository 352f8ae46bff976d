/*
 * Lets the user place a named location pin on the Mapbox map, draw it as a marker, and open a
 * bottom popup to share or clear it. The pin's name and coordinates are kept in SPUtils
 * preferences, with coordinates stored as integers scaled by 100000. An empty name, or both
 * coordinates equal to ConstUtil's initial values, means no pin is stored. setLocationPin shows a
 * fixed pin image with its buttons, and its "set" button leads to showSaveLocationPopupWindow,
 * which stores the point under the pin as a DBWaypoint. Each flow hides the tab bar, menu and hint
 * with setSurroundViewVisible(false) and brings them back with true on cancel or when a popup is
 * dismissed.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.utils.TextUtils;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.ToastUtil;

public class LocationPinManager {
    /**
     * Fraction passed to MethodUtil.createRectMaskOnView when building the background bitmap for
     * the layout above the pin.
     */
    private static final float PIN_VIEW_RATIO = 0.03f;//top-half rectangle transparent view ratio
    private MapView mMapView;
    private Context mContext;
    private View mView;
    private MapboxMap mMapboxMap;
    private TabLayout mTabLayout;

    /**
     * view must contain the map layout ids looked up here and in the other methods; tabLayout is
     * the bar that slides away while a pin flow is active.
     */
    public LocationPinManager(Context context, View view, TabLayout tabLayout, MapboxMap mapboxMap) {
        mContext = context;
        mView = view;
        mMapboxMap = mapboxMap;
        mTabLayout = tabLayout;
        mMapView = view.findViewById(R.id.mapView);
    }

    /**
     * Shows the bottom popup for the stored pin. It does nothing when no pin is stored; the
     * surrounding views are hidden only once there is a pin to show.
     */
    public void popupLocationPinInfoWindow() {
        int latitude = SPUtils.getKeyToshowLocationPinLatitude(mContext);
        int longitude = SPUtils.getKeyToshowLocationPinLongitude(mContext);
        String name = SPUtils.getKeyToshowLocationPinName(mContext);

        // A pin with only one coordinate at its initial value still counts as stored and is shown.
        if (TextUtils.isEmpty(name) || (latitude == ConstUtil.INITIAL_LATITUDE && longitude == ConstUtil.INITIAL_LONGITUDE)) {
            return;
        }
        setSurroundViewVisible(false);

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_location_pin_setting, null);
        TextView tv_name = view.findViewById(R.id.tv_location_pin_info_name);
        TextView tv_lat = view.findViewById(R.id.tv_location_pin_info_lat);
        TextView tv_lon = view.findViewById(R.id.tv_location_pin_info_lon);
        tv_name.setText(name);
        // Stored values are degrees times 100000, so a stored 4074699 is shown as 40.74699.
        tv_lat.setText(String.valueOf(latitude / 100000.0));
        tv_lon.setText(String.valueOf(longitude / 100000.0));

        ImageView iv_delete = view.findViewById(R.id.iv_location_pin_info_hide);
        ImageView iv_share = view.findViewById(R.id.iv_location_pin_info_share);
        // Clearing resets the stored pin, so the next call to this method returns early at the
        // check above.
        iv_delete.setOnClickListener(v -> {
            hideLocationPinOnMap();
            PopupWindowUtils.dismiss();
        });
        iv_share.setOnClickListener(v -> {
            TaApplication taApplication = (TaApplication) mContext.getApplicationContext();
            // Sharing needs a connected radio link; otherwise a dialog that closes after
            // ConstUtil.DIALOG_AUTO_TIMEOUT is shown and this popup stays open.
            if (taApplication.getConnectStatus() != BluetoothGatt.STATE_CONNECTED) {
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_radio),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                return;
            }
            PopupWindowUtils.dismiss();
            Intent intent = new Intent(mContext, SelectMembersActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", ConstUtil.SELECTDO_TYPE_SHARE_TYPE_LOCATIONPIN);

            // DBWaypoint takes longitude before latitude, the same order used when saving in
            // showSaveLocationPopupWindow; the scaled integer values are passed as stored.
            DBWaypoint waypoint = new DBWaypoint(name, longitude, latitude,
                    SPUtils.getKeyUserId(mContext), false);
            bundle.putSerializable("waypoint", waypoint);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });
        // Dismissing the popup by any route, including the delete and share handlers, brings the
        // tab bar, menu and hint back.
        PopupWindowUtils.showBottomPopupWindow(view, view, true)
                .setOnDismissListener(() -> setSurroundViewVisible(true));
    }

    /**
     * Removes the pin markers and writes back the no-pin values that popupLocationPinInfoWindow
     * and showLocationPinOnMap test for.
     */
    private void hideLocationPinOnMap() {
        MapBoxUtil.removeAllMarkersByType(mMapboxMap, "MARKER_TYPE_LOCATION_PIN");
        SPUtils.setKeyToshowLocationPinLatitude(mContext, ConstUtil.INITIAL_LATITUDE);
        SPUtils.setKeyToshowLocationPinLongitude(mContext, ConstUtil.INITIAL_LONGITUDE);
        SPUtils.setKeyToshowLocationPinName(mContext, "");
    }

    /**
     * Redraws the stored pin; old pin markers are removed first, so when no valid pin is stored
     * the map is left without one.
     */
    public void showLocationPinOnMap() {
        MapBoxUtil.removeAllMarkersByType(mMapboxMap, "MARKER_TYPE_LOCATION_PIN");
        int latitude = SPUtils.getKeyToshowLocationPinLatitude(mContext);
        int longitude = SPUtils.getKeyToshowLocationPinLongitude(mContext);
        String name = SPUtils.getKeyToshowLocationPinName(mContext);

        // The same no-pin test as in popupLocationPinInfoWindow, written in negated form.
        if (!TextUtils.isEmpty(name) && (latitude != ConstUtil.INITIAL_LATITUDE || longitude != ConstUtil.INITIAL_LONGITUDE)) {
            double dLatitude = latitude / 100000.0;
            double dLongitude = longitude / 100000.0;
            // Out-of-range values, for example a stored latitude of 9100000 giving 91.0, return
            // here after the old marker has already been cleared.
            if (!MyLocationManager.isValidMapboxLocation(dLatitude, dLongitude)) {
                return;
            }

            LatLng latLng = new LatLng(dLatitude, dLongitude);
            Icon icon = IconFactory.getInstance(mContext).fromResource(R.mipmap.chat_attach_map_pin);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).
                    setTitle(name).setSnippet("MARKER_TYPE_LOCATION_PIN").icon(icon);

            mMapboxMap.addMarker(markerOptions);
        }
    }

    /**
     * Enters pin-placing mode: the pin image and its button frame appear over the map while the
     * surrounding views slide away; cancel restores them and set opens the naming popup.
     */
    public void setLocationPin() {
        ImageView iv_location_pin = mView.findViewById(R.id.iv_location_pin);
        FrameLayout fl_location_pin = mView.findViewById(R.id.fl_location_pin);
        MapView mapView = mView.findViewById(R.id.mapView);

        setSurroundViewVisible(false);
        iv_location_pin.setVisibility(View.VISIBLE);
        fl_location_pin.setVisibility(View.VISIBLE);

        //set transparent rectangle view on pin view top-half
        RelativeLayout locationpinTopRL = mView.findViewById(R.id.rl_pin_tophalf);
        // The mask is built once the map view has been laid out; the listener removes itself on
        // its first callback, so each setLocationPin call builds one bitmap.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);//call once
                Bitmap bitmap = MethodUtil.createRectMaskOnView(mapView,
                        mContext.getResources().getColor(R.color.location_pin_transparent_color),
                        PIN_VIEW_RATIO);
                locationpinTopRL.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        });

        Button cancel = mView.findViewById(R.id.bt_pin_cancel);
        Button set = mView.findViewById(R.id.bt_pin_set);
        cancel.setOnClickListener(v -> {
            setSurroundViewVisible(true);
            iv_location_pin.setVisibility(View.GONE);//close pin view
            fl_location_pin.setVisibility(View.GONE);//close pin layout
        });
        set.setOnClickListener(v -> {
            // Only the button frame is hidden; the pin image stays visible because the save
            // handler reads the map position under it.
            fl_location_pin.setVisibility(View.GONE);
            showSaveLocationPopupWindow();
        });
    }

    /**
     * Asks for a name and saves the point under the pin image as a waypoint; the dismiss listener
     * hides the pin and restores the surrounding views whether the user saved or deleted.
     */
    private void showSaveLocationPopupWindow() {
        ImageView iv_location_pin = mView.findViewById(R.id.iv_location_pin);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_save_locationpin, null);
        PopupWindow saveWindow = PopupWindowUtils.showBottomPopupWindow(view, mView, true);

        EditText editText = view.findViewById(R.id.tv_save_lp_name);
        // Names are capped at 32 bytes by ByteLimitFilter, not at 32 characters.
        editText.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        String defaultName = MapBoxUtil.getAttachName(mContext.getString(R.string.location_pin_prefix_name) + " ");
        editText.setText(defaultName);
        Button delete = view.findViewById(R.id.bt_lp_delete);
        Button save = view.findViewById(R.id.bt_lp_save);
        delete.setOnClickListener(v -> PopupWindowUtils.dismiss());
        save.setOnClickListener(v -> {//save location pin to database
            // The position is read when save is pressed, so the saved point is whatever map
            // location lies under the pin image at that moment.
            LatLng latLng = MapBoxUtil.getWaypoint(mMapboxMap, mMapView, iv_location_pin);
            String name = editText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showNoRToast(mContext, mContext.getString(R.string.fragment_map_emptyname_tips), Toast.LENGTH_SHORT);
                return;
            }
            // Degrees are scaled by 100000 and cast to int, which truncates toward zero: 40.746995
            // becomes 4074699.
            DBWaypoint waypoint = new DBWaypoint(name, (int) (latLng.getLongitude() * 100000),
                    (int) (latLng.getLatitude() * 100000),
                    SPUtils.getKeyUserId(mContext), false);
            DBWaypointManager.get(mContext).insert(waypoint);
            PopupWindowUtils.dismiss();
        });
        saveWindow.setOnDismissListener(() -> {
            iv_location_pin.setVisibility(View.GONE);
            setSurroundViewVisible(true);
        });
        setSurroundViewVisible(false);
        iv_location_pin.setVisibility(View.VISIBLE);//show pin
    }

    /**
     * Slides the tab bar and toggles the menu and hint; with true the hint reappears only while
     * SPUtils reports an active geofence.
     */
    private void setSurroundViewVisible(boolean isVisible) {
        //let bottom menu view disappear from bottom to top, like drawbridge.
        TranslateAnimation translateIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        // Both animations run 300 ms; translateIn moves the tab bar up by its own height (Y from 0
        // to -1), and translateOut brings it back down from -1 to 0.
        translateIn.setDuration(300);
        TranslateAnimation translateOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateOut.setDuration(300);

        RelativeLayout menuLayout = mView.findViewById(R.id.rl_mapview_menu);
        TextView tv_hint = mView.findViewById(R.id.tv_map_hint);
        if (isVisible == true) {
            mTabLayout.startAnimation(translateOut);
            mTabLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(SPUtils.getKeyGeofenceIsActive(mContext) ? View.VISIBLE : View.GONE);
        } else {
            mTabLayout.startAnimation(translateIn);
            // Visibility is set right after the animation starts; the animation itself does not
            // change visibility.
            mTabLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            tv_hint.setVisibility(View.GONE);
        }
    }
}
