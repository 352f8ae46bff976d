/*
 * Feeds a member grid or list in which each entry is drawn as an add-member tile, an add-group
 * tile, a group, or a single person, chosen by the entry's flags. getView picks the icon and the
 * border tint for each case. When delete mode is on, it adds a radio mark that follows the item's
 * select flag. setMemberItems keeps a second copy of the list, and filter rebuilds the shown list
 * from that copy. Because filter clears and refills the list the adapter was given, the caller's
 * list changes along with it.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.MyMemberItems;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyMembersAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so filter and selectItem act directly on the caller's list.
     */
    private List<MyMemberItems> memberItemList;
    /**
     * Snapshot that filter rebuilds from; if the list changes later without a new call to
     * setMemberItems, an empty filter restores the old contents.
     */
    private ArrayList<MyMemberItems> allMember; // For Search
    private Context mContext;
    private boolean isdelete;

    public MyMembersAdapter(Context mContext, List<MyMemberItems> memberItems, boolean isDelete) {
        this.mContext = mContext;
        this.setMemberItems(memberItems, isDelete);
    }

    /**
     * Swaps the list and the mode and retakes the snapshot, but does not call
     * notifyDataSetChanged, so the caller must refresh the view itself.
     */
    public void setMemberItems(List<MyMemberItems> memberItems, boolean isDelete) {
        this.memberItemList = memberItems;
        this.isdelete = isDelete;

        // For Search
        allMember = new ArrayList<>();
        // Only the references are copied, so clearing memberItemList leaves the snapshot intact,
        // while both lists share the same item objects and their select flags.
        allMember.addAll(memberItemList);
    }

    @Override
    public int getCount() {
        return memberItemList.size();
    }

    @Override
    public MyMemberItems getItem(final int position) {
        // A position at or past the end gives null instead of throwing.
        return memberItemList != null && memberItemList.size() > position ?
                memberItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHold viewHold = null;
        View convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row gets its views looked up once and stored as the tag; a recycled row takes them
        // back from the tag.
        if (view == null) {
            viewHold = new ViewHold();
            convertView = inflater.inflate(R.layout.my_members_activity_item, null);
            viewHold.centerImage = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHold.borderImage = (ImageView) convertView.findViewById(R.id.iv_box);
            viewHold.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHold.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHold);
        } else {
            convertView = view;
            viewHold = (ViewHold) convertView.getTag();
        }

        // Reset on every bind because a recycled row may have been an add tile whose border was
        // hidden.
        viewHold.borderImage.setVisibility(View.VISIBLE);

        MyMemberItems memberItem = memberItemList.get(position);
        // Flags are checked in this order, and only the first one that is true applies.
        if (memberItem.isAddMember()) {
            Drawable addMember = ImageUtil.getDrawableByResouce(mContext, R.mipmap.chat_fragment_add_members);
            // If the drawable comes back null, the image is left as it was, which on a recycled
            // row is the previous entry's image.
            if (addMember != null) {
                viewHold.centerImage.setImageDrawable(addMember);
            }

            viewHold.borderImage.setVisibility(View.GONE);
        } else if (memberItem.isAddGroup()) {
            Drawable addGroupMember = ImageUtil.getDrawableByResouce(mContext, R.mipmap.create_new_group);
            if (addGroupMember != null) {
                viewHold.centerImage.setImageDrawable(addGroupMember);
            }

            viewHold.borderImage.setVisibility(View.GONE);
        } else if (memberItem.isGroup()) {
            if(TextUtils.isEmpty(memberItem.getImgPath())) {
                Drawable defaultGroup = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
                if (defaultGroup != null) {
                    viewHold.centerImage.setImageDrawable(defaultGroup);
                }
            } else {
                Drawable centerBitmap = ImageUtil.getDrawableByImage(mContext, memberItem.getImgPath(), false);
                if (centerBitmap != null) {
                    viewHold.centerImage.setImageDrawable(centerBitmap);
                }
            }

            // Group borders are always tinted with the online flag passed as true.
            viewHold.borderImage.setColorFilter(ColorUtil.getBoxColor(memberItem.getColor(), true));
        } else {


            // A person without an image path gets a drawable built from name, color and online
            // state instead.
            if (TextUtils.isEmpty(memberItem.getImgPath())) {
                Drawable layerDrawable = ImageUtil.getDrawableByNameAndColor(mContext, memberItem.getName(), memberItem.getColor(), memberItem.isOnline());
                if (layerDrawable != null) {
                    viewHold.centerImage.setImageDrawable(layerDrawable);
                }
            } else {
                Drawable centerBitmap = ImageUtil.getDrawableByImage(mContext, memberItem.getImgPath(), memberItem.isOnline());
                if (centerBitmap != null) {
                    viewHold.centerImage.setImageDrawable(centerBitmap);
                }
            }

            viewHold.borderImage.setColorFilter(ColorUtil.getBoxColor(memberItem.getColor(), memberItem.isOnline()));
        }

        viewHold.name.setText(memberItem.getName());

        // The radio is shown only in delete mode and is hidden otherwise, so a recycled row never
        // keeps a stale mark.
        if (isdelete) {
            viewHold.deleteImage.setVisibility(View.VISIBLE);
            if (memberItem.isSelect()) {
                viewHold.deleteImage.setImageResource(R.mipmap.radio_button_on);
            } else {
                viewHold.deleteImage.setImageResource(R.mipmap.radio_button_off);
            }
        } else {
            viewHold.deleteImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHold {
        ImageView centerImage;
        ImageView borderImage;
        ImageView deleteImage;
        TextView name;
    }

    /**
     * Flips the select flag of one entry; a position at or past the size is ignored, and the
     * redraw updates the radio.
     */
    public void selectItem(int position) {
        if (memberItemList == null || memberItemList.size() <= position) {
            return;
        }

        MyMemberItems memberItem = memberItemList.get(position);
        if (memberItem.isSelect()) {
            memberItem.setSelect(false);
        } else {
            memberItem.setSelect(true);
        }

        notifyDataSetChanged();
    }

    // Filter members by name
    public void filter(String charText) {
        // The query and each name are lowercased with the same default locale, so the match
        // ignores case: "an" matches both "Anna" and "Dan".
        charText = charText.toLowerCase(Locale.getDefault());
        memberItemList.clear();
        // An empty query restores the full snapshot, add tiles included; any other query leaves
        // both add tiles out even if their names match.
        if (charText.length() == 0) {
            memberItemList.addAll(allMember);
        } else {
            for (MyMemberItems memberItem : allMember) {
                if (!memberItem.isAddGroup() && !memberItem.isAddMember()) {
                    if (memberItem.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        memberItemList.add(memberItem);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
