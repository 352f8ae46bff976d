/*
 * Backs a short popup list of groups and members whose checkboxes choose which of them are marked
 * on a Mapbox map. getCount caps the rows at three, yet the selection listener scans the whole
 * list when saving. Ticking a box sets the item's selected flag, rewrites the stored '#'-separated
 * id string for groups or for members through SPUtils, and then hands the map to
 * ViewMemberManager.showMembers. mSwitherChecked, set at construction and by updateViewMemberList,
 * decides whether boxes are enabled and whether they show the saved selection.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.GroupAndMemberItem;
import com.alvonor.talkabout.ui.main.maps.ViewMemberManager;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

public class ViewMemberAdapter extends BaseAdapter {
    /**
     * Row cap: a list of 5 items reports 3, a list of 2 reports 2, and a null list reports 0.
     */
    private static final int LIST_SHOW_NUMBER = 3;

    private Context mContext;
    private List<GroupAndMemberItem> mGroupAndMemberItemList;
    private MapboxMap mMapboxMap;
    private boolean mSwitherChecked;

    public ViewMemberAdapter(Context context, List<GroupAndMemberItem> list,
                             MapboxMap mapboxMap, boolean switherChecked) {
        this.mContext = context;
        this.mGroupAndMemberItemList = list;
        this.mMapboxMap = mapboxMap;
        this.mSwitherChecked = switherChecked;
    }

    @Override
    public int getCount() {
        int size = mGroupAndMemberItemList == null ? 0 : mGroupAndMemberItemList.size();
        if (size >= LIST_SHOW_NUMBER) {
            size = LIST_SHOW_NUMBER;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Not capped like getCount; it reads the backing list directly.
        return mGroupAndMemberItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewMemeberHolder holder;
        GroupAndMemberItem item = mGroupAndMemberItemList.get(position);

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.popup_window_members_item, null);
            holder = new ViewMemeberHolder();
            holder.mImageViewHead = (ImageView) convertView.findViewById(R.id.iv_member_headimg);
            holder.mImageViewBox = (ImageView) convertView.findViewById(R.id.iv_member_box);
            holder.mTextView = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_member_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewMemeberHolder) convertView.getTag();
        }

        String name = item.getName();
        String imgPath = item.getImgPath();
        int color = item.getColor();
        boolean online = item.isOnline();
        final boolean isSelected = item.isSelected();

        // A group without an image path gets the built-in group icon; otherwise its picture is
        // loaded with the item's own online flag, which also sets the box tint.
        if (item.isGroup()) {
            Drawable groupDrawable = null;
            if (TextUtils.isEmpty(imgPath)) {
                groupDrawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
            } else {
                groupDrawable = ImageUtil.getDrawableByImage(mContext, imgPath, online);
            }
            if (groupDrawable != null) {
                holder.mImageViewHead.setImageDrawable(groupDrawable);
            }
            holder.mImageViewBox.setColorFilter(ColorUtil.getBoxColor(color, online));
        } else {
            // For a member the online state comes from the member database rather than the item;
            // with no stored record the head image and box are not updated.
            DBMemberManager memberManager = DBMemberManager.get(mContext);
            DBMember dbMember = memberManager.queryByMemberId(item.getId());

            if (dbMember != null) {
                boolean isOnline = dbMember.getOnLine();
                Drawable memberDrawable = null;
                if (TextUtils.isEmpty(imgPath)) {
                    memberDrawable = ImageUtil.getDrawableByNameAndColor(mContext, name, color, isOnline);
                } else {
                    memberDrawable = ImageUtil.getDrawableByImage(mContext, imgPath, isOnline);
                }
                if (memberDrawable != null) {
                    holder.mImageViewHead.setImageDrawable(memberDrawable);
                }
                holder.mImageViewBox.setColorFilter(ColorUtil.getBoxColor(color, isOnline));
            }
        }

        holder.mTextView.setText(name);

        //detach the listener so setChecked on a recycled view does not fire the previous item's callback
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // When the switch is off every box shows unchecked and is disabled, while the item's own
        // selected flag stays as it was.
        holder.mCheckBox.setChecked(mSwitherChecked ? isSelected : false);
        holder.mCheckBox.setEnabled(mSwitherChecked);

        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without a map nothing is recorded, not even the selected flag.
            if (mMapboxMap == null) {
                return;
            }

            // The flag is set before the database check, so it stays changed even when the lookup
            // below fails and the method returns.
            item.setSelected(isChecked);
            if (item.isGroup()) {
                DBGroupManager groupManager = DBGroupManager.get(mContext);
                if (groupManager.queryByGroupId(item.getId()) == null) {
                    return;
                }
                // Collects every selected group in the full list, each id followed by '#', so ids
                // 4 and 9 give "4#9#"; no selection gives an empty string.
                StringBuilder sb = new StringBuilder();
                for (GroupAndMemberItem itemData : mGroupAndMemberItemList) {
                    if (itemData.isSelected() && itemData.isGroup()) {
                        sb.append(String.valueOf(itemData.getId()));
                        sb.append("#");
                    }
                }
                SPUtils.setKeyGroupsMarkerID(mContext, sb.toString());
                ViewMemberManager.showMembers(mContext, mMapboxMap);
            } else {
                DBMemberManager memberManager = DBMemberManager.get(mContext);
                DBMember dbMember = memberManager.queryByMemberId(item.getId());
                if (dbMember == null) {
                    return;
                }

                // Same as the group case, but only for selected members, stored under the members
                // key.
                StringBuilder sb = new StringBuilder();
                for (GroupAndMemberItem itemData : mGroupAndMemberItemList) {
                    if (itemData.isSelected() && !itemData.isGroup()) {
                        sb.append(String.valueOf(itemData.getId()));
                        sb.append("#");
                    }
                }
                SPUtils.setKeyMembersMarkerID(mContext, sb.toString());
                ViewMemberManager.showMembers(mContext, mMapboxMap);
            }
        });

        return convertView;
    }

    /**
     * Switches the enabled and checked display of every box and redraws all rows through
     * notifyDataSetChanged.
     */
    public void updateViewMemberList(boolean isShowMaps) {
        mSwitherChecked = isShowMaps;
        notifyDataSetChanged();
    }

    private static class ViewMemeberHolder {
        private ImageView mImageViewHead;
        private ImageView mImageViewBox;
        private CheckBox mCheckBox;
        private TextView mTextView;
    }
}
