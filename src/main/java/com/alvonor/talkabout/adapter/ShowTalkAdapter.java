/*
 * Feeds a list of conversation rows built from TalkShowItem entries, inflating each row once and
 * reusing it through a ViewHold kept in the view's tag. Every row holds two alternative layouts: a
 * full chat row with avatar, border, arrow, title, time, last message and unread badge, and a
 * compact row with a centered icon and label. getView shows exactly one of the two. Which one, and
 * which icon, depends on whether the item is the add-member entry, the shout channel, or an
 * ordinary member or group, and on whether it carries a message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.TalkShowItem;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.DateTimeUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.LogUtil;

import java.util.List;

public class ShowTalkAdapter extends BaseAdapter {
    private static LogUtil log = new LogUtil("ShowTalkAdapter", LogUtil.LogLevel.V);

    /**
     * Backing list read directly by getCount, getItem and getView; it must not be null, because
     * getCount calls size() on it with no check.
     */
    private List<TalkShowItem> talkList;
    private Context mContext;
    /**
     * Obtained once from the context's system service in the constructor and reused for every
     * newly inflated row.
     */
    private LayoutInflater inflater;

    public ShowTalkAdapter(Context context, List<TalkShowItem> list) {
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTalks(list);
    }

    /**
     * Only swaps the list reference and does not notify the view, so callers need
     * notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setTalks(List<TalkShowItem> list) {
        talkList = list;
    }

    @Override
    public int getCount() {
        return talkList.size();
    }

    @Override
    public TalkShowItem getItem(int position) {
        return talkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;

        // Inflates and looks up child views only for a fresh row; a recycled convertView already
        // carries its ViewHold in the tag, so scrolling skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_fragment_item, null);
            viewHold = new ViewHold();
            viewHold.talkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_talk);
            viewHold.headLayout = (RelativeLayout) convertView.findViewById(R.id.rl_head);
            viewHold.centerImage = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHold.borderImage = (ImageView) convertView.findViewById(R.id.iv_box);
            viewHold.chatInNext = (ImageView) convertView.findViewById(R.id.iv_in);
            viewHold.mainText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHold.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHold.subText = (TextView) convertView.findViewById(R.id.tv_text);
            viewHold.messageCount = (TextView) convertView.findViewById(R.id.tv_count);
            viewHold.headCenterImage = (ImageView) convertView.findViewById(R.id.iv_center_icon);
            viewHold.headText = (TextView) convertView.findViewById(R.id.tv_chat_center);
            viewHold.headCenterBox = (ImageView) convertView.findViewById(R.id.iv_center_box);
            viewHold.headCenterNext = (ImageView) convertView.findViewById(R.id.iv_center_in);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        // Rows are recycled, so each branch below resets the visibility of the views it relies on;
        // any view a branch leaves alone keeps whatever state the row's previous item gave it.
        final TalkShowItem talkShowItem = talkList.get(position);
        // The add-member entry uses the compact layout with the add icon and hides the box and
        // arrow.
        if (talkShowItem.isAddNewMember()) { //新增 member
            viewHold.talkLayout.setVisibility(View.GONE);
            viewHold.headLayout.setVisibility(View.VISIBLE);
            viewHold.headCenterBox.setVisibility(View.GONE);
            viewHold.headCenterNext.setVisibility(View.GONE);
            viewHold.headCenterImage.setImageResource(R.mipmap.chat_fragment_add_members);
            viewHold.headText.setText(talkShowItem.getTalkName());
        } else if (talkShowItem.isShout()) {
            // The arrow is hidden for the shout channel whether or not it has a message.
            viewHold.headCenterNext.setVisibility(View.GONE);
            // With no message the shout channel shows only its icon and name in the compact
            // layout.
            if (TextUtils.isEmpty(talkShowItem.getMsg())) {
                viewHold.talkLayout.setVisibility(View.GONE);
                viewHold.headLayout.setVisibility(View.VISIBLE);
                viewHold.headCenterImage.setImageResource(R.mipmap.chat_fragment_shout);
                viewHold.headCenterBox.setVisibility(View.GONE);
                viewHold.headText.setText(talkShowItem.getTalkName());
            } else {
                // With a message the full row is used, but the border is INVISIBLE (keeps its
                // space), the arrow GONE and the time INVISIBLE, so no timestamp is shown for
                // shouts.
                viewHold.talkLayout.setVisibility(View.VISIBLE);
                viewHold.headLayout.setVisibility(View.GONE);
                viewHold.centerImage.setVisibility(View.VISIBLE);
                viewHold.borderImage.setVisibility(View.INVISIBLE);
                viewHold.chatInNext.setVisibility(View.GONE);
                viewHold.mainText.setVisibility(View.VISIBLE);
                viewHold.time.setVisibility(View.INVISIBLE);
                viewHold.subText.setVisibility(View.VISIBLE);

                // The badge is made INVISIBLE rather than GONE so the row keeps its width; a count
                // of 0 hides it, while 3 shows the text "3".
                if (talkShowItem.getUnreadCount() > 0) {
                    viewHold.messageCount.setVisibility(View.VISIBLE);
                } else {
                    viewHold.messageCount.setVisibility(View.INVISIBLE);
                }
                viewHold.centerImage.setImageResource(R.mipmap.chat_fragment_shout);
                viewHold.mainText.setText(R.string.fragment_chat_shout);
                // The preview joins sender and message with a colon, so sender "x" and message
                // "hi" give "x:hi".
                viewHold.subText.setText(talkShowItem.getSenderName() + ":" + talkShowItem.getMsg());
                viewHold.messageCount.setText(Integer.toString(talkShowItem.getUnreadCount()));
            }
        } else { //普通 member/group
            // An ordinary member or group without a message gets the compact layout, here with box
            // and arrow shown.
            if (TextUtils.isEmpty(talkShowItem.getMsg())) { // no message
                viewHold.talkLayout.setVisibility(View.GONE);
                viewHold.headLayout.setVisibility(View.VISIBLE);
                viewHold.headText.setText(talkShowItem.getTalkName());
                viewHold.headCenterBox.setVisibility(View.VISIBLE);
                viewHold.headCenterNext.setVisibility(View.VISIBLE);
                // A group with an empty image path gets the built-in group icon, otherwise its
                // picture; online is fixed to true for both image and box tint, so groups always
                // look online.
                if (talkShowItem.isGroupType()) {
                    Drawable groupDrawable = null;
                    if (TextUtils.isEmpty(talkShowItem.getImagePath())) {
                        groupDrawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
                    } else {
                        groupDrawable = ImageUtil.getDrawableByImage(mContext, talkShowItem.getImagePath(), true);
                    }
                    // A null drawable leaves the image view as it is.
                    if (groupDrawable != null) {
                        viewHold.headCenterImage.setImageDrawable(groupDrawable);
                    }
                    viewHold.headCenterBox.setColorFilter(ColorUtil.getBoxColor(talkShowItem.getColorIndex(), true));
                } else {
                    Drawable memberDrawable = null;
                    // A member without a picture gets an avatar drawn from its name and color
                    // index; either way the online flag is passed in and also picks the box tint.
                    if (TextUtils.isEmpty(talkShowItem.getImagePath())) {
                        memberDrawable = ImageUtil.getDrawableByNameAndColor(mContext, talkShowItem.getTalkName(), talkShowItem.getColorIndex(), talkShowItem.isOnline());
                    } else {
                        memberDrawable = ImageUtil.getDrawableByImage(mContext, talkShowItem.getImagePath(), talkShowItem.isOnline());
                    }
                    if (memberDrawable != null) {
                        viewHold.headCenterImage.setImageDrawable(memberDrawable);
                    }

                    viewHold.headCenterBox.setColorFilter(ColorUtil.getBoxColor(talkShowItem.getColorIndex(), talkShowItem.isOnline()));

                }
            } else { //has message
                // A conversation with a message uses the full row and turns every part of it
                // visible.
                viewHold.headLayout.setVisibility(View.GONE);
                viewHold.talkLayout.setVisibility(View.VISIBLE);
                viewHold.centerImage.setVisibility(View.VISIBLE);
                viewHold.borderImage.setVisibility(View.VISIBLE);
                viewHold.chatInNext.setVisibility(View.VISIBLE);
                viewHold.mainText.setVisibility(View.VISIBLE);
                viewHold.time.setVisibility(View.VISIBLE);
                viewHold.subText.setVisibility(View.VISIBLE);

                if (talkShowItem.getUnreadCount() > 0) {
                    viewHold.messageCount.setVisibility(View.VISIBLE);
                } else {
                    viewHold.messageCount.setVisibility(View.INVISIBLE);
                }
                viewHold.mainText.setText(talkShowItem.getTalkName());
                // The stored time stamp is turned into display text by
                // DateTimeUtil.stampConvertToDateOrTime.
                viewHold.time.setText(DateTimeUtil.stampConvertToDateOrTime(talkShowItem.getTime()));
                viewHold.subText.setText(talkShowItem.getSenderName() + ":" + talkShowItem.getMsg());
                viewHold.messageCount.setText(Integer.toString(talkShowItem.getUnreadCount()));
                // Same image choice as the compact case above, applied to centerImage and
                // borderImage instead of the compact layout's views.
                if (talkShowItem.isGroupType()) {
                    Drawable groupDrawable = null;
                    if (TextUtils.isEmpty(talkShowItem.getImagePath())) {
                        groupDrawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
                    } else {
                        groupDrawable = ImageUtil.getDrawableByImage(mContext, talkShowItem.getImagePath(), true);
                    }
                    if (groupDrawable != null) {
                        viewHold.centerImage.setImageDrawable(groupDrawable);
                    }
                    viewHold.borderImage.setColorFilter(ColorUtil.getBoxColor(talkShowItem.getColorIndex(), true));
                } else {
                    Drawable memberDrawable = null;
                    if (TextUtils.isEmpty(talkShowItem.getImagePath())) {
                        memberDrawable = ImageUtil.getDrawableByNameAndColor(mContext, talkShowItem.getTalkName(), talkShowItem.getColorIndex(), talkShowItem.isOnline());
                    } else {
                        memberDrawable = ImageUtil.getDrawableByImage(mContext, talkShowItem.getImagePath(), talkShowItem.isOnline());
                    }
                    if (memberDrawable != null) {
                        viewHold.centerImage.setImageDrawable(memberDrawable);
                    }
                    viewHold.borderImage.setColorFilter(ColorUtil.getBoxColor(talkShowItem.getColorIndex(), talkShowItem.isOnline()));
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one row, stored as the row's tag; the first group belongs to the
     * full chat layout, the second to the compact layout.
     */
    class ViewHold {
        RelativeLayout talkLayout;

        ImageView centerImage;
        ImageView borderImage;
        ImageView chatInNext;
        TextView mainText;
        TextView time;
        TextView subText;
        TextView messageCount;

        RelativeLayout headLayout;
        ImageView headCenterImage;
        TextView headText;
        ImageView headCenterBox;
        ImageView headCenterNext;
    }
}
