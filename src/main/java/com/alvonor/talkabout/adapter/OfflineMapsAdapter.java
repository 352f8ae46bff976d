/*
 * Binds a list of offline map entries, each pairing a stored DBOfflineMap record with a live
 * OfflineRegion and a download status, to rows showing name, status text, a download or share icon
 * and a delete checkbox. The mDeletingStatus flag, set through updateAdapterStatus, switches every
 * row at once between normal mode and delete-selection mode. In normal mode, tapping a row opens
 * MainActivity centred on that map. The download icon starts the tapped region and pauses any
 * other active region in the list, then redraws. A finished map instead shows a share icon whose
 * OfflineMapOptionListener checks phone registration and network before opening
 * SelectMembersActivity with the map record.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.model.OfflineItem;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.ui.mymaps.OfflineMapsManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;

import java.util.List;

/**
 * 离线地图适配器
 */

public class OfflineMapsAdapter extends BaseAdapter {

    /**
     * Held by reference; may be null, which getCount reports as zero rows. setOfflineItemList does
     * not redraw by itself, so the new list appears on the next notifyDataSetChanged, for example
     * from updateAdapterStatus.
     */
    private List<OfflineItem> mOfflineItemList;
    private Context mContext;

    /**
     * True while rows are in delete-selection mode; every bind in getView reads it to choose which
     * controls to show and which get the larger touch area.
     */
    private boolean mDeletingStatus;

    public OfflineMapsAdapter(Context context, List<OfflineItem> offlineItems) {
        mContext = context;
        mOfflineItemList = offlineItems;
    }

    public void setOfflineItemList(List<OfflineItem> offlineItemList) {
        this.mOfflineItemList = offlineItemList;
    }

    @Override
    public int getCount() {
        return mOfflineItemList == null ? 0 : mOfflineItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position equal to or beyond the size returns null instead of throwing.
        if (mOfflineItemList != null && mOfflineItemList.size() > position) {
            return mOfflineItemList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexes the list directly, so it relies on the list still matching the size that
        // getCount last reported.
        final OfflineItem item = mOfflineItemList.get(position);
        final DBOfflineMap offlineMap = item.getOfflineMap();

        OfflineMapsViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.offline_maps_activity_item, null);
            viewHolder = new OfflineMapsViewHolder();
            viewHolder.mOfflineMapNameTV = (TextView) convertView.findViewById(R.id.tv_om_item_name);
            viewHolder.mOfflineMapStatusTV = (TextView) convertView.findViewById(R.id.tv_om_item_status);
            viewHolder.mOfflineMapOptionIV = (ImageView) convertView.findViewById(R.id.iv_om_item_share_or_reload);
            viewHolder.mOfflineMapDeleteBT = (CheckBox) convertView.findViewById(R.id.bt_om_item_delete);
            viewHolder.mOfflineMapLLayout = (LinearLayout) convertView.findViewById(R.id.ll_om_item_info);
            viewHolder.mSeparatorLine = convertView.findViewById(R.id.view_separator_line);
            // The holder is kept as the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OfflineMapsViewHolder) convertView.getTag();
        }

        viewHolder.mOfflineMapNameTV.setText(offlineMap.getName());
        viewHolder.mOfflineMapStatusTV.setText(getDownloadStatusString(item));

        //删除菜单的显示，选中与否的状态设置以及监听
        viewHolder.mOfflineMapDeleteBT.setVisibility(mDeletingStatus ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked because a recycled checkbox still carries the
        // previous row's listener, and setChecked would fire it and mark that other item for
        // deletion.
        viewHolder.mOfflineMapDeleteBT.setOnCheckedChangeListener(null);
        viewHolder.mOfflineMapDeleteBT.setChecked(item.isWillDelete());
        viewHolder.mOfflineMapDeleteBT.setOnCheckedChangeListener((buttonView, isChecked)
                -> item.setWillDelete(isChecked));

        // Below 100 percent the icon is a download button only when the region is stopped and is
        // hidden while active or at -1. At 100 percent it becomes a share button.
        if (!mDeletingStatus) {
            //非删除状态下，不同状态分享与下载图标显示
            if (offlineMap.getPercentage() < 100) {
                //状态：0 已停止，1 下载中，-1 加载中
                if (item.getOfflineStatus() == OfflineRegion.STATE_INACTIVE) {
                    viewHolder.mOfflineMapOptionIV.setVisibility(View.VISIBLE);
                    viewHolder.mOfflineMapOptionIV.setImageResource(R.mipmap.list_item_download_white_72x72);
                    // The click walks the whole list, not just this row, so that at most one
                    // region is left downloading.
                    viewHolder.mOfflineMapOptionIV.setOnClickListener(v -> {
                        if (mOfflineItemList != null && mOfflineItemList.size() >= 1) {

                            for (int i = 0; i < mOfflineItemList.size(); i++) {
                                OfflineItem offlineItem = mOfflineItemList.get(i);

                                if (offlineItem != null && offlineItem.getOfflineRegion() != null) {
                                    //开始下载当前项，其他正在下载的项暂停
                                    if (offlineItem.getUUID() == item.getUUID()) {
                                        item.getOfflineRegion().setDownloadState(OfflineRegion.STATE_ACTIVE);
                                        item.setOfflineStatus(OfflineRegion.STATE_ACTIVE);
                                        item.getOfflineRegion().setObserver(
                                                new OfflineMapsManager.MyOfflineRegionObserver(mContext, offlineMap));
                                        // The icon is hidden at once; notifyDataSetChanged then
                                        // rebinds all rows so their status text and icons show the
                                        // new states.
                                        v.setVisibility(View.GONE);
                                    } else if (offlineItem.getOfflineStatus() == OfflineRegion.STATE_ACTIVE) {
                                        offlineItem.getOfflineRegion().setDownloadState(OfflineRegion.STATE_INACTIVE);
                                        offlineItem.setOfflineStatus(OfflineRegion.STATE_INACTIVE);
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else if (item.getOfflineStatus() == OfflineRegion.STATE_ACTIVE
                        || item.getOfflineStatus() == -1) {
                    viewHolder.mOfflineMapOptionIV.setVisibility(View.GONE);
                }
            } else {
                //分享图标
                viewHolder.mOfflineMapOptionIV.setVisibility(View.VISIBLE);
                viewHolder.mOfflineMapOptionIV.setImageResource(R.mipmap.select_tracks_share);
                // A new listener is made on each bind so that it captures this row's map record,
                // not one from a recycled row.
                viewHolder.mOfflineMapOptionIV.setOnClickListener(new OfflineMapOptionListener(mContext, offlineMap));
            }

        } else {
            //删除状态下不需要显示下载或分享图标
            viewHolder.mOfflineMapOptionIV.setVisibility(View.GONE);

        }
        //设置与删除菜单关联的事件扩大范围
        if (mDeletingStatus) {
            viewHolder.mOfflineMapLLayout.setOnClickListener(null);
            // The call gets 300 for whichever control is live in the current mode and 0 for the
            // other, and the row click is removed so taps in delete mode do not open the map.
            MethodUtil.expandTouchArea(viewHolder.mOfflineMapOptionIV, 0);
            MethodUtil.expandTouchArea(viewHolder.mOfflineMapDeleteBT, 300);
        } else {
            MethodUtil.expandTouchArea(viewHolder.mOfflineMapDeleteBT, 0);
            MethodUtil.expandTouchArea(viewHolder.mOfflineMapOptionIV, 300);

            //点击item状态下地图定位到离线地图的中间位置
            viewHolder.mOfflineMapLLayout.setOnClickListener(v -> {
                // The centre is the mean of the two corners after dividing the stored values by
                // 100000.0. For example, topleftlat 3000000 and bottomrightlat 2000000 give (30.0
                // + 20.0) / 2 = 25.0.
                double middleLatitude = (offlineMap.getTopleftlat() / 100000.0 + offlineMap.getBottomrightlat() / 100000.0) / 2;
                double middleLongitude = (offlineMap.getBottomrightlng() / 100000.0 + offlineMap.getTopleftlng() / 100000.0) / 2;
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("type", ConstUtil.SHOW_TYPE_OFFLINEMAP);
                intent.putExtra("offlinelatitude", middleLatitude);
                intent.putExtra("offlinelongitude", middleLongitude);
                intent.putExtra("offlinestyle", offlineMap.getStyle());
                mContext.startActivity(intent);
            });
        }

        //显示与隐藏每个item的分割线
        viewHolder.mSeparatorLine.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * 更新，刷新adapter界面，删除状态改变
     *
     * @param deletingStatus 删除状态的标识
     */
    public void updateAdapterStatus(boolean deletingStatus) {
        // Redraws every visible row so checkboxes, icons and touch areas switch together.
        this.mDeletingStatus = deletingStatus;
        notifyDataSetChanged();
    }


    /**
     * 离线地图item标题下方的状态描述信息
     *
     * @param item 要获取离线地图状态信息的item
     * @return 状态描述信息
     */
    private String getDownloadStatusString(OfflineItem item) {
        DBOfflineMap dbOfflineMap = item.getOfflineMap();
        int status = item.getOfflineStatus();
        // Returns null when the percentage is above 100 or below 0, because neither branch
        // matches.
        int percentage = dbOfflineMap.getPercentage();
        long downloadedSize = dbOfflineMap.getDownloadedSize();

        String downloadStatusString = null;
        if (percentage == 100) {
            // Converts bytes to MB and rounds to two decimals. For example, 5500000 bytes is
            // 5.2452 MB, which becomes 524.52, rounds to 525 and ends as 5.25.
            double downloadedMBSize = Math.round(downloadedSize / 1024.0 / 1024.0 * 100) / 100.0;
            downloadStatusString = mContext.getString(R.string.activity_offline_complete)
                    + "   " + downloadedMBSize + " MB";
        } else if (percentage < 100 && percentage >= 0) {
            // Status -1 is tested first, STATE_INACTIVE second, and any other status falls through
            // to the downloading text.
            if (status == -1) {
                downloadStatusString = mContext.getString(R.string.activity_offline_loading);
            } else if (status == OfflineRegion.STATE_INACTIVE) {
                downloadStatusString = mContext.getString(R.string.activity_offline_stopped)
                        + "   " + percentage + "%";
            } else {
                // toast_downloading is a format string that receives the percentage as text, e.g.
                // "42".
                downloadStatusString = String.format(mContext.getString(R.string.toast_downloading), percentage + "");
            }
        }

        return downloadStatusString;
    }

    private static class OfflineMapsViewHolder {
        public TextView mOfflineMapNameTV;
        public TextView mOfflineMapStatusTV;
        public ImageView mOfflineMapOptionIV;
        public CheckBox mOfflineMapDeleteBT;
        public LinearLayout mOfflineMapLLayout;
        public View mSeparatorLine;

    }

    /**
     * Click handler for the share icon on a finished map. The registration check runs before the
     * network check, and each failing check shows a single-button dialog and stops without opening
     * the share screen.
     */
    public class OfflineMapOptionListener implements View.OnClickListener {

        private Context mContext;
        private DBOfflineMap mOfflineMap;

        public OfflineMapOptionListener(Context context, DBOfflineMap offlineMap) {
            mContext = context;
            mOfflineMap = offlineMap;
        }

        @Override
        public void onClick(View v) {
            if (!MethodUtil.isRegisteredByPhone(mContext)) {
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.hint_feature_for_id_user_no_bracket),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                return;
            }

            if (!NetworkUtil.isNetworkConnected(mContext)) {
                DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_network),
                        mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                return;
            }

            Intent shareOfflineMapIntent = new Intent(mContext, SelectMembersActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", ConstUtil.SELECTDO_TYPE_SHARE_TYPE_OFFLINEMAP);
            // The map record travels as a Serializable extra next to the share type, so
            // SelectMembersActivity can tell this share apart from other selection uses.
            bundle.putSerializable("offlinemap", mOfflineMap);
            shareOfflineMapIntent.putExtras(bundle);
            mContext.startActivity(shareOfflineMapIntent);
        }
    }
}
