/*
 * Renders the members chosen for a new group as a list whose first cell is an add tile, and
 * tapping that tile starts the member picker for a result, handing it the full member list. Both
 * lists come from the constructor or setMemberList. The count follows only the selected list, so
 * index 0 of that list is always drawn as the tile, whatever it holds. Rows reuse views through a
 * holder kept in each view's tag, and the click listener and frame visibility are set again on
 * every bind so recycled rows don't carry them across.
 */
package com.alvonor.talkabout.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.GroupMemberItem;
import com.alvonor.talkabout.ui.mymembers.SelectGroupMembersActivity;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;

import java.io.Serializable;
import java.util.List;

public class CreateGroupAdapter extends BaseAdapter {

    /**
     * Request code 0x0400 (1024) passed to startActivityForResult, so the picker's result comes
     * back to the hosting activity tagged with this value.
     */
    public static int REQUEST_CODE_SELECT_MEMBER_TO_GROUP = 0x0400;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Every member the picker may offer; it is only forwarded to the picker and never drawn here.
     */
    private List<GroupMemberItem> mAllMemberItemList;
    /**
     * Drives the row count and the row contents; entry 0 stands for the add tile.
     */
    private List<GroupMemberItem> mSelectedMemberList;

    /**
     * The context must be an Activity, since the add tile casts it to start the picker and to set
     * the transition.
     */
    public CreateGroupAdapter(Context context, List<GroupMemberItem> AllmemberItemList, List<GroupMemberItem>
            selectedmemberItemList) {
        mContext = context;
        mAllMemberItemList = AllmemberItemList;
        mSelectedMemberList = selectedmemberItemList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps both lists without notifying, so the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setMemberList(List<GroupMemberItem> AllmemberItemList, List<GroupMemberItem> selectedmemberItemList) {
        mAllMemberItemList = AllmemberItemList;
        mSelectedMemberList = selectedmemberItemList;
    }

    @Override
    public int getCount() {
        if (mSelectedMemberList != null) {
            return mSelectedMemberList.size();
        } else {
            return 0;
        }
    }

    @Override
    public GroupMemberItem getItem(int position) {
        // A missing list or an out-of-range position yields null rather than throwing.
        if (mSelectedMemberList != null && mSelectedMemberList.size() > position) {
            return mSelectedMemberList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoldAddMember holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.create_group_member_item, null);
            // Views are looked up once per newly inflated row and cached in its tag, so reused
            // rows skip findViewById.
            holder = new ViewHoldAddMember();
            holder.mMemberHeadIv = (ImageView) convertView.findViewById(R.id.iv_member);
            holder.mMemberHeadBoxIv = (ImageView) convertView.findViewById(R.id.iv_box);
            holder.mMemberNameTv = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoldAddMember) convertView.getTag();
        }

        if (mSelectedMemberList != null && mSelectedMemberList.size() > position) {
            GroupMemberItem groupMemberItem = mSelectedMemberList.get(position);

            // The click listener is set only on this branch and cleared on the others, so a
            // recycled view that once held position 0 does not open the picker for a member.
            if (position == 0) {
                holder.mMemberHeadBoxIv.setVisibility(View.GONE);
                holder.mMemberHeadIv.setImageResource(R.mipmap.add_member);
                holder.mMemberNameTv.setText(mContext.getString(R.string.activity_cgroup_add));
                convertView.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, SelectGroupMembersActivity.class);
                    // The list is cast to Serializable to travel in the intent, so it must be a
                    // serializable implementation such as ArrayList, or the cast throws when the
                    // tile is tapped.
                    intent.putExtra("memberlist", (Serializable) mAllMemberItemList);
                    intent.putExtra("mean", "createGroup");
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER_TO_GROUP);
                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                });
            } else {
                convertView.setOnClickListener(null);
                // The frame is made visible here and hidden again at position 0, so a recycled
                // view does not keep it on the add tile.
                holder.mMemberHeadBoxIv.setVisibility(View.VISIBLE);
                // The frame colour comes from the member's colour with the second argument true,
                // and the avatar below is built with the same flag.
                holder.mMemberHeadBoxIv.setColorFilter(ColorUtil.getBoxColor(groupMemberItem.getColor(), true));
                //设置联系人名称
                holder.mMemberNameTv.setText(groupMemberItem.getName());
                //设置联系人头像
                String imgPath = groupMemberItem.getImage();
                // Without an image path the avatar is drawn from the name and colour, otherwise
                // from the image. If either call returns null, the view keeps the image it already
                // showed.
                if (TextUtils.isEmpty(imgPath)) {
                    Drawable drawable = ImageUtil.getDrawableByNameAndColor(mContext, groupMemberItem.getName(),
                            groupMemberItem.getColor(), true);
                    if (drawable != null) {
                        holder.mMemberHeadIv.setImageDrawable(drawable);
                    }
                } else {
                    Drawable drawable = ImageUtil.getDrawableByImage(mContext, imgPath, true);
                    if (drawable != null) {
                        holder.mMemberHeadIv.setImageDrawable(drawable);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Holder for the three views of a row, stored with setTag.
     */
    public class ViewHoldAddMember {
        ImageView mMemberHeadIv;
        ImageView mMemberHeadBoxIv;
        TextView mMemberNameTv;
    }
}
