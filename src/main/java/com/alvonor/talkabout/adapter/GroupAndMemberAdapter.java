/*
 * Shows groups and members in one RecyclerView with a checkbox per row and a name filter. Two list
 * references are kept: the full list, used for filtering and for building the saved selection, and
 * the displayed list, which the filter replaces. Each tick updates the item's flag in memory. When
 * saving is on and the item still exists in its database table, the ids of all selected items of
 * that kind are joined and written to preferences, and then every row is redrawn.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.GroupAndMemberItem;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable list of groups and members that can be filtered by name; selections are saved as ID
 * strings in preferences (the map's selection) unless setSaveMapSelection(false) was called.
 */
public class GroupAndMemberAdapter extends RecyclerView.Adapter<GroupAndMemberAdapter.GMViewHolder> implements
        Filterable {
    /**
     * Log tag for the binding trace in onBindViewHolder.
     */
    private static final String TAG = "GMAdapter";
    private Context mContext;
    /**
     * Full list that filtering and the saved-selection strings are built from. It must hold the
     * same item objects as the displayed list, so flags set on screen are seen when it is scanned.
     */
    private List<GroupAndMemberItem> mOriginalItemList;
    /**
     * Items now on screen: either the full list itself or a filtered sublist of the same objects.
     */
    private List<GroupAndMemberItem> mDisplayedItemList;
    /**
     * True for the map's own picker; a share picker turns it off so its ticks leave the map's
     * member and group selection as saved.
     */
    private boolean mSaveMapSelection = true;

    /**
     * Both references start as the same list, so no filter is active.
     */
    public GroupAndMemberAdapter(Context context, List<GroupAndMemberItem> items) {
        mContext = context;
        mOriginalItemList = items;
        mDisplayedItemList = mOriginalItemList;
    }

    /**
     * Points both references at the new list, which drops any active filter; no notify is sent
     * here.
     */
    public void setMemberItems(List<GroupAndMemberItem> items) {
        mDisplayedItemList = items;
        mOriginalItemList = mDisplayedItemList;
    }

    public void setSaveMapSelection(boolean saveMapSelection) {
        mSaveMapSelection = saveMapSelection;
    }

    @Override
    public GMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.activity_select_members_list_item, null);
        GMViewHolder holder = new GMViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(GMViewHolder holder, int position) {
        GroupAndMemberItem item = mDisplayedItemList.get(position);
        String headPath = item.getImgPath();
        String name = item.getName();
        int itemColor = item.getColor();
        boolean online = item.isOnline();
        boolean isSelected = item.isSelected();

        // Groups without an image get the fixed group icon, while members without one get a
        // drawable built from name and colour. Both kinds take their frame colour from getBoxColor
        // with the item's online flag.
        if (item.isGroup()) {
            if (TextUtils.isEmpty(headPath)) {
                Drawable drawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
                if (drawable != null) holder.mHeadIv.setImageDrawable(drawable);
            } else {
                // Group images are requested with false as the last argument, whatever the item's
                // online state.
                Drawable drawable = ImageUtil.getDrawableByImage(mContext, headPath, false);
                if (drawable != null) holder.mHeadIv.setImageDrawable(drawable);
            }
            holder.mHeadBoxIv.setColorFilter(ColorUtil.getBoxColor(itemColor, online));
        } else {
            //头像
            if (TextUtils.isEmpty(headPath)) {
                Drawable drawable = ImageUtil.getDrawableByNameAndColor(mContext, name, itemColor, online);
                if (drawable != null) {
                    holder.mHeadIv.setImageDrawable(drawable);
                }
            } else {
                Drawable drawable = ImageUtil.getDrawableByImage(mContext, headPath, online);
                if (drawable != null) {
                    holder.mHeadIv.setImageDrawable(drawable);
                }
            }
            //头像边框
            holder.mHeadBoxIv.setColorFilter(ColorUtil.getBoxColor(itemColor, online));
        }

        holder.mNameTv.setText(name);
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // fire the previous item's callback and rewrite its flag or the saved ids.
        holder.mSelectCb.setOnCheckedChangeListener(null);
        holder.mSelectCb.setChecked(isSelected);
        Log.i(TAG, "onBindViewHolder: selected " + isSelected + " position " + position);
        holder.mSelectCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setSelected(isChecked);
            if (!mSaveMapSelection) {
                // Only the in-memory flag changes.
            } else if (item.isGroup()) {
                // Ids are written only if the group still exists in the database. If it does not,
                // the flag still changes in memory and preferences keep their old string.
                if (DBGroupManager.get(mContext).queryByGroupId(item.getId()) != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // The whole list is scanned, not only the filtered items on screen, so selected
                    // items hidden by the filter stay in the saved string. Example: groups 3 and 7
                    // selected give "3#7#".
                    for (GroupAndMemberItem groupAndMemberItem : mOriginalItemList) {
                        if (groupAndMemberItem.isSelected() && groupAndMemberItem.isGroup()) {
                            stringBuilder.append(String.valueOf(groupAndMemberItem.getId()));
                            stringBuilder.append("#");
                        }
                    }
                    SPUtils.setKeyGroupsMarkerID(mContext, stringBuilder.toString());
                }
            } else {
                // Members follow the same rule under their own preference key, so group and member
                // selections are saved apart. Example: members 5 and 9 selected give "5#9#".
                if (DBMemberManager.get(mContext).queryByMemberId(item.getId()) != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (GroupAndMemberItem groupAndMemberItem : mOriginalItemList) {
                        if (groupAndMemberItem.isSelected() && !groupAndMemberItem.isGroup()) {
                            stringBuilder.append(String.valueOf(groupAndMemberItem.getId()));
                            stringBuilder.append("#");
                        }
                    }
                    SPUtils.setKeyMembersMarkerID(mContext, stringBuilder.toString());
                }
            }
            // Redraws every row, rebinding each checkbox from its item's flag.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so while a filter is active only the matches count.
        return mDisplayedItemList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, and it reads and replaces the adapter's own list
        // fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();//Holds the result that will be published
                List<GroupAndMemberItem> filteredList = new ArrayList<>();
                // If there is no full list, a copy of the displayed list becomes the full list
                // before matching.
                if (mOriginalItemList == null) {
                    mOriginalItemList = new ArrayList<>(mDisplayedItemList);
                }
                // A null or empty query returns the full list itself, so publishing it restores
                // the unfiltered view.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalItemList.size();
                    results.values = mOriginalItemList;
                } else {
                    // Matching is a case-insensitive substring test on the name. Query "AN"
                    // becomes "an" and keeps "Joanna" and "Dan" but drops "Bob". Names must be
                    // non-null, since toLowerCase is called on each one.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalItemList.size(); i++) {
                        GroupAndMemberItem gamItem = mOriginalItemList.get(i);
                        String data = gamItem.getName();
                        if (data.toLowerCase().contains(constraint.toString())) {
                            filteredList.add(gamItem);
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces only the displayed list and leaves the full list as it was, so later
                // filters and saves still see every item.
                mDisplayedItemList = (List<GroupAndMemberItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the four row views, looked up once when the holder is created.
     */
    public class GMViewHolder extends RecyclerView.ViewHolder {
        ImageView mHeadBoxIv;
        ImageView mHeadIv;
        TextView mNameTv;
        CheckBox mSelectCb;

        public GMViewHolder(View itemView) {
            super(itemView);
            mHeadBoxIv = (ImageView) itemView.findViewById(R.id.iv_member_box);
            mHeadIv = (ImageView) itemView.findViewById(R.id.iv_member_icon);
            mNameTv = (TextView) itemView.findViewById(R.id.tv_member_name);
            mSelectCb = (CheckBox) itemView.findViewById(R.id.cb_member_check);
        }
    }

}
