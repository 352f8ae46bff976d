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

import com.mapbox.mapboxsdk.Mapbox;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.ListMidsConverter;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.ImageUtil;

import java.util.List;

/**
 * List adapter for the members of one group, built on the group's mid list. For the owner, each
 * row whose status is 0 shows an invite button.
 */
public class AddGroupMembersAdapter extends BaseAdapter {
    private Context mContext;

    private List<ListMidsConverter.Mids> mMidsList;

    private static final int DIALOG_AUTO_DISMISS_TIMEOUT = 3000;

    private long mGroupId;

    private boolean isOwner;

    public AddGroupMembersAdapter(Context context, long groupId, boolean isOwner, List<ListMidsConverter.Mids> midsList) {
        this.mContext = context;
        this.mGroupId = groupId;
        this.isOwner = isOwner;
        this.mMidsList = midsList;
    }

    /**
     * Replaces the list reference only. The caller must call notifyDataSetChanged for the rows to
     * refresh.
     */
    public void setMids(List<ListMidsConverter.Mids> mids) {
        this.mMidsList = mids;
    }

    @Override
    public int getCount() {
        if (mMidsList != null) {
            return mMidsList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Only null and empty lists are guarded. A position past the end of a non-empty list still
        // throws.
        if (mMidsList != null && mMidsList.size() > 0) {
            return mMidsList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so each row also
        // runs its own member database query.
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.groupinfo_activity_item, null);
        ImageView ivHead = (ImageView) view.findViewById(R.id.iv_head);
        ImageView ivBox = (ImageView) view.findViewById(R.id.iv_box);
        ImageView ivSend = (ImageView) view.findViewById(R.id.iv_send);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        View viewLine = view.findViewById(R.id.view_line);

        long mid = mMidsList.get(position).getMid();
        int status = mMidsList.get(position).getStatus();
        String image = "";
        int color = 0;
        String name = "";
        // Only the first match is used. If no member is found, the row keeps an empty name, an
        // empty image and color 0.
        List<DBMember> dbMemberList = DBMemberManager.get(mContext).queryById(mid);
        if (dbMemberList != null && dbMemberList.size() > 0) {
            DBMember dbMember = dbMemberList.get(0);
            image = dbMember.getImage();
            name = dbMember.getName();
            color = dbMember.getColor();
        }
        // The divider is hidden only on the last row. Rows are never recycled, so no other row
        // needs it set back to visible.
        if (position == mMidsList.size() - 1) {
            viewLine.setVisibility(View.GONE);
        }

        // Status 0 with an owner viewer is the only case that shows the send button and its text.
        // Otherwise the button stays INVISIBLE, keeping its space, while the text is GONE.
        if (status == 0 && isOwner) {
            ivSend.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.VISIBLE);
        } else {
            ivSend.setVisibility(View.INVISIBLE);
            tvText.setVisibility(View.GONE);
        }
        ivSend.setOnClickListener(new SelectClickListener());
        tvName.setText(name);
        ivBox.setColorFilter(ColorUtil.getBoxColor(color));
        // With no image, the head is drawn from the name and color instead. A null drawable leaves
        // the layout's default head.
        if (TextUtils.isEmpty(image)) {
            Drawable headDrawable = ImageUtil.getDrawableByNameAndColor(mContext, name, color, true);
            if (headDrawable != null) {
                ivHead.setImageDrawable(headDrawable);
            }
        } else {
            Drawable headDrawable = ImageUtil.getDrawableByImage(mContext, image, true);
            if (headDrawable != null) {
                ivHead.setImageDrawable(headDrawable);
            }
        }

        return view;
    }

    /**
     * Every send button gets its own instance, but each one invites every mid in the list, not
     * just its row's member.
     */
    private class SelectClickListener implements View.OnClickListener {

        public SelectClickListener() {
        }

        @Override
        public void onClick(View v) {
            long[] midsArray = new long[mMidsList.size()];
            for (int i = 0; i < mMidsList.size(); i++) {
                midsArray[i] = mMidsList.get(i).getMid();
            }
            // This cast assumes the Mapbox application context is a TaApplication.
            TaApplication taApplication = (TaApplication) Mapbox.getApplicationContext();
            DBGroup dbGroup = DBGroupManager.get(mContext).queryByGroupId(mGroupId);
            // If the group is not in the local database, nothing is sent and no dialog is shown.
            if (dbGroup != null) {
                String groupName = dbGroup.getName();
                taApplication.inviteToGroup(mGroupId, groupName, midsArray);
                // The confirmation closes by itself after DIALOG_AUTO_DISMISS_TIMEOUT, which is
                // 3000 ms.
                DialogUtils.showSingleDialogWithTitle(mContext,
                        mContext.getString(R.string.dialog_title_member_request),
                        mContext.getString(R.string.dialog_content_member_request),
                        mContext.getString(R.string.dialog_select_ok), DIALOG_AUTO_DISMISS_TIMEOUT);
            }
        }
    }
}
