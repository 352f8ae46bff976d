/*
 * Lists group members in a RecyclerView with avatar, coloured frame, name and checkbox, and
 * filters them by name. Each checkbox writes straight into its GroupMemberItem, so selections stay
 * with the items across filtering and view recycling. The mean string sets the mode: unless it
 * equals "createGroup", checkboxes of members already selected are made unclickable. Filtering
 * reads the original list and publishes a new displayed list, which onBindViewHolder and
 * getItemCount then use.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.GroupMemberItem;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMembersAdapter extends RecyclerView.Adapter<SelectGroupMembersAdapter.SelecteGroupMembersViewHolder> implements Filterable {

    private Context mContext;
    private List<GroupMemberItem> mOriginalListMembers;
    private List<GroupMemberItem> mDisplayedListMembers;

    /**
     * Compared only against "createGroup"; any other value, including null, counts as not creating
     * a group.
     */
    private String mean;

    public SelectGroupMembersAdapter(Context context, String mean, List<GroupMemberItem> members) {
        mContext = context;
        mOriginalListMembers = members;
        mDisplayedListMembers = mOriginalListMembers;
        this.mean = mean;
    }

    @Override
    public SelecteGroupMembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_select_members_list_item, null);
        SelecteGroupMembersViewHolder selecteGroupMembersViewHolder = new SelecteGroupMembersViewHolder(view);

        return selecteGroupMembersViewHolder;
    }

    @Override
    public void onBindViewHolder(SelecteGroupMembersViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        GroupMemberItem itemsData = mDisplayedListMembers.get(position);
        holder.mMemberName.setText(itemsData.getName());

        // With no image string the avatar is generated from the member's name and colour;
        // otherwise it is built from the image. Both take the online flag, and a null drawable
        // leaves whatever image the recycled holder had.
        String image = itemsData.getImage();
        boolean isOnline = itemsData.isOnline();

        if (TextUtils.isEmpty(image)) {
            Drawable headDrawable = ImageUtil.getDrawableByNameAndColor(mContext, itemsData.getName(),
                    itemsData.getColor(), isOnline);
            if (headDrawable != null) {
                holder.mMemberHeadIv.setImageDrawable(headDrawable);
            }
        } else {
            Drawable headDrawable = ImageUtil.getDrawableByImage(mContext, image, isOnline);
            if (headDrawable != null) {
                holder.mMemberHeadIv.setImageDrawable(headDrawable);
            }

        }

        int boxColor = itemsData.getColor();
        // The frame is tinted with a colour ColorUtil derives from the member colour and online
        // flag.
        holder.mMemberHeadBoxIv.setColorFilter(ColorUtil.getBoxColor(boxColor, isOnline));

        // Both listeners are cleared before setChecked so the recycled holder's old listener does
        // not change the previous member's selection.
        holder.mMemberSelectCb.setOnCheckedChangeListener(null);
        holder.mMemberSelectCb.setOnClickListener(null);

        holder.mMemberSelectCb.setChecked(itemsData.isSelected());
        holder.mMemberSelectCb.setOnCheckedChangeListener((buttonView, isChecked)
                -> itemsData.setSelected(isChecked));

        // 非创建群组时，已选中的成员不可再取消选择
        if (!"createGroup".equals(mean) && itemsData.isSelected()) {
            holder.mMemberSelectCb.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // No null check here, so the displayed list must not be null, including after a filter
        // publishes.
        return mDisplayedListMembers.size();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list and redraws the whole dataset, not single items.
                mDisplayedListMembers = (List<GroupMemberItem>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<GroupMemberItem> filteredArrayNames = new ArrayList<>();

                // Only when no original list exists is one copied from the displayed list.
                if (mOriginalListMembers == null) {
                    mOriginalListMembers = new ArrayList<>(mDisplayedListMembers); // saves the original data in mOriginalListMembers
                }

                // An empty query restores the original list itself.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalListMembers.size();
                    results.values = mOriginalListMembers;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalListMembers.size(); i++) {
                        GroupMemberItem member = mOriginalListMembers.get(i);
                        String name = member.getName();

                        // Case-insensitive substring match, e.g. query "LI" matches "Alice".
                        if (name.toLowerCase().contains(constraint.toString())) {
                            filteredArrayNames.add(member);
                        }
                    }

                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;

                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Looks up the four row views once, when the holder is created, so binds reuse them.
     */
    public class SelecteGroupMembersViewHolder extends RecyclerView.ViewHolder {
        ImageView mMemberHeadIv;
        ImageView mMemberHeadBoxIv;
        TextView mMemberName;
        CheckBox mMemberSelectCb;

        public SelecteGroupMembersViewHolder(View view) {
            super(view);

            mMemberHeadIv = (ImageView) view.findViewById(R.id.iv_member_icon);
            mMemberHeadBoxIv = (ImageView) view.findViewById(R.id.iv_member_box);
            mMemberName = (TextView) view.findViewById(R.id.tv_member_name);
            mMemberSelectCb = (CheckBox) view.findViewById(R.id.cb_member_check);
        }
    }
}
