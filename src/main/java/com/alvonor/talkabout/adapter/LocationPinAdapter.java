/*
 * Lists saved waypoints in one of two modes fixed at construction. In browse mode, tapping a row
 * stores the waypoint's position and name in preferences and opens the main map screen on it, and
 * a share icon opens the member picker to share it. In delete mode, rows show a checkbox whose
 * state is kept on each item for the caller to act on. Views are recycled through a holder in each
 * tag, so listeners and visibility are set on every bind. Sharing needs the radio connected;
 * otherwise a dialog is shown instead.
 */
package com.alvonor.talkabout.adapter;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.model.LocationPinItem;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

public class LocationPinAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocationPinItem> mLocationPinItemList;
    /**
     * True shows the delete checkboxes and turns off row taps and the share icon; only the
     * constructor sets it.
     */
    private boolean deleteStatus = false;

    public LocationPinAdapter(Context context, List<LocationPinItem> locationPinItemList, boolean isShowDeleteBtn) {
        mContext = context;
        mLocationPinItemList = locationPinItemList;
        deleteStatus = isShowDeleteBtn;
    }

    /**
     * Swaps the list without notifying, so callers must call notifyDataSetChanged.
     */
    public void setWaypoints(List<LocationPinItem> locationPinItemList) {
        this.mLocationPinItemList = locationPinItemList;
    }

    @Override
    public int getCount() {
        return mLocationPinItemList == null ? 0 : mLocationPinItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // A missing list or an out-of-range position yields null.
        if (mLocationPinItemList != null && mLocationPinItemList.size() > position) {
            return mLocationPinItemList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationPinViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_select_locations_item, null);
            viewHolder = new LocationPinViewHolder();

            viewHolder.mLocationNameTV = (TextView) convertView.findViewById(R.id.tv_location_name);
            viewHolder.mLocationShareIV = (ImageView) convertView.findViewById(R.id.iv_location_share);
            viewHolder.mLocationDeleteCB = (CheckBox) convertView.findViewById(R.id.cb_location_delete);
            viewHolder.mLocationContentRl = (RelativeLayout) convertView.findViewById(R.id.rl_location_pin_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationPinViewHolder) convertView.getTag();
        }

        // getView is only reached for positions below getCount, so the list is non-null here; the
        // waypoint itself must be non-null since its name is read.
        final DBWaypoint waypoint = mLocationPinItemList.get(position).getWaypoint();
        boolean isDeleteSelected = mLocationPinItemList.get(position).isSelected();
        String locationName = waypoint.getName();
        // An empty name clears the text, so a recycled row never shows another waypoint's name.
        if (!TextUtils.isEmpty(locationName)) {
            viewHolder.mLocationNameTV.setText(locationName);
        } else {
            viewHolder.mLocationNameTV.setText("");
        }
        //扩展分享和删除按钮的点击区域
        if (deleteStatus) {
            // In delete mode the row listener is removed, so a recycled browse-mode row can no
            // longer open the map. The share icon's extra touch area is set to 0 and the
            // checkbox's to 300, the reverse of browse mode.
            viewHolder.mLocationContentRl.setOnClickListener(null);
            MethodUtil.expandTouchArea(viewHolder.mLocationShareIV, 0);
            MethodUtil.expandTouchArea(viewHolder.mLocationDeleteCB, 300);
        } else {
            MethodUtil.expandTouchArea(viewHolder.mLocationDeleteCB, 0);
            MethodUtil.expandTouchArea(viewHolder.mLocationShareIV, 300);
            // Preferences are written before the map screen starts, and the waypoint also travels
            // in the bundle under "waypoint" with type SHOW_TYPE_LOCATIONPIN.
            viewHolder.mLocationContentRl.setOnClickListener(v -> {
                //配置地图定位的坐标，名称
                SPUtils.setKeyToshowLocationPinLatitude(mContext, waypoint.getLat());
                SPUtils.setKeyToshowLocationPinLongitude(mContext, waypoint.getLon());
                SPUtils.setKeyToshowLocationPinName(mContext, waypoint.getName());
                //切换到地图界面
                Intent intent = new Intent(mContext, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", ConstUtil.SHOW_TYPE_LOCATIONPIN);
                bundle.putSerializable("waypoint", waypoint);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            });
        }
        // The listener is cleared before setChecked, so restoring this row's state doesn't write
        // into the item the view showed before.
        viewHolder.mLocationDeleteCB.setOnCheckedChangeListener(null);
        viewHolder.mLocationDeleteCB.setChecked(isDeleteSelected);
        viewHolder.mLocationDeleteCB.setVisibility(deleteStatus ? View.VISIBLE : View.GONE);
        viewHolder.mLocationDeleteCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The lambda captures this bind's position, so a tick updates the item now shown in
            // this row, and the next bind replaces the listener.
            mLocationPinItemList.get(position).setSelected(isChecked);
        });

        viewHolder.mLocationShareIV.setVisibility(deleteStatus ? View.GONE : View.VISIBLE);
        // The share listener is set in both modes, but the icon is hidden in delete mode, so it
        // only fires while browsing.
        viewHolder.mLocationShareIV.setOnClickListener(v -> {
            // 2: radio connected
            if (((TaApplication) mContext.getApplicationContext()).getConnectStatus() != BluetoothGatt.STATE_CONNECTED) {
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_radio), mContext
                        .getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
            } else {
                // When connected, the picker opens with the share-location type and the waypoint
                // in its bundle.
                Intent intent = new Intent(mContext, SelectMembersActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", ConstUtil.SELECTDO_TYPE_SHARE_TYPE_LOCATIONPIN);
                bundle.putSerializable("waypoint", waypoint);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Static holder for the four views of a row, stored with setTag.
     */
    public static class LocationPinViewHolder {
        public TextView mLocationNameTV;
        public ImageView mLocationShareIV;
        public CheckBox mLocationDeleteCB;
        public RelativeLayout mLocationContentRl;
    }
}
