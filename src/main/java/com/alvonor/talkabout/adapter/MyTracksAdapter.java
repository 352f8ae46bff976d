/*
 * Lists saved tracks, each row showing a screenshot, a name, a show checkbox and a share button,
 * or, in delete mode, a delete checkbox instead. Every bind creates listeners that keep the row
 * position and look up the item in the current list only when they fire. The show toggle writes
 * isShow to the track and saves it through DBTrackManager at once, while the delete checkbox only
 * sets the item's selected flag in memory. Sharing first checks phone registration and then the
 * network. It then opens a bottom popup that either sends the track to SelectMembersActivity or
 * offers its GPX file through the system chooser.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.model.MyTrackItem;
import com.alvonor.talkabout.ui.SelectMembersActivity;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;

import java.io.File;
import java.util.List;

public class MyTracksAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount treats a null list as zero rows.
     */
    private List<MyTrackItem> mMyTrackItemList;
    private Context mContext;

    /**
     * Latest share popup, kept so that either share choice can dismiss it before starting the next
     * screen.
     */
    private PopupWindow mShareViaPopup;

    /**
     * Set only in the constructor, so changing mode needs a new adapter.
     */
    private boolean deleteStatus;

    public MyTracksAdapter(Context context, List<MyTrackItem> myTrackItemList, boolean isDelete) {
        this.mContext = context;
        this.mMyTrackItemList = myTrackItemList;
        this.deleteStatus = isDelete;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must refresh.
     */
    public void setMyTrackItems(List<MyTrackItem> trackItems) {
        this.mMyTrackItemList = trackItems;
    }

    @Override
    public int getCount() {
        return mMyTrackItemList == null ? 0 : mMyTrackItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyTrackItemList == null || mMyTrackItemList.size() <= position ? null :
                mMyTrackItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder viewHolder = null;

        // A new row has its views looked up once and stored as the tag; a recycled row reads them
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_tracks_item, null);

            viewHolder = new TrackViewHolder();

            viewHolder.mScreenshotTrackIV =
                    (ImageView) convertView.findViewById(R.id.iv_track_screenshot_item);

            viewHolder.mNameTrackTV =
                    (TextView) convertView.findViewById(R.id.tv_track_name_item);

            viewHolder.mShowTrackCB =
                    (CheckBox) convertView.findViewById(R.id.cb_track_check_show_item);

            viewHolder.mShareTrackIV =
                    (ImageView) convertView.findViewById(R.id.iv_track_share_item);

            viewHolder.mDeleteTrackCB =
                    (CheckBox) convertView.findViewById(R.id.cb_track_check_delete_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrackViewHolder) convertView.getTag();
        }

        // Read with get directly, so position must be below the list size.
        DBTrack dbTrack = mMyTrackItemList.get(position).getTrack();
        boolean isSelected = mMyTrackItemList.get(position).isSelected();

        // Set track screenshot
        String mTrackScreenshot =
                MethodUtil.getTrackStaticImagePath(mContext, dbTrack.getUUID(), dbTrack.getColor());

        // The image path is built from the track's UUID and color; the same default image serves
        // as placeholder and on load error, so a missing screenshot still shows something.
        Glide.with(mContext)
                .load(mTrackScreenshot)
                .placeholder(R.mipmap.chat_attach_track_unload)
                .error(R.mipmap.chat_attach_track_unload)
                .into(viewHolder.mScreenshotTrackIV);

        // Set track name
        String name = dbTrack.getName();
        // A track with an empty name clears the text left from the view's previous use.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.mNameTrackTV.setText(name);
        } else {
            viewHolder.mNameTrackTV.setText("");
        }

        // Set delete touch delegate
        if (deleteStatus) {
            // The delete checkbox's touch area is widened with 300 only in delete mode and reset
            // with 0 otherwise, since the row may be recycled across modes.
            MethodUtil.expandTouchArea(viewHolder.mDeleteTrackCB, 300);
        } else {
            MethodUtil.expandTouchArea(viewHolder.mDeleteTrackCB, 0);
        }

        // Set show
        viewHolder.mShowTrackCB.setOnCheckedChangeListener(null);
        // The old listener is removed first; otherwise setChecked on a recycled row would fire the
        // previous row's listener and save a wrong isShow value to the database.
        viewHolder.mShowTrackCB.setChecked(dbTrack.getIsShow());
        viewHolder.mShowTrackCB.setOnCheckedChangeListener(new ShowOnCheckedChangeListener(position));
        // The show and share controls and the delete checkbox are never visible together: delete
        // mode hides the first two and shows the third.
        viewHolder.mShowTrackCB.setVisibility(deleteStatus ? View.GONE : View.VISIBLE);

        // Set share button
        viewHolder.mShareTrackIV.setOnClickListener(new ShareClickListener(position));
        // A new listener on every bind ties the click to this row's current position.
        viewHolder.mShareTrackIV.setVisibility(deleteStatus ? View.GONE : View.VISIBLE);

        // Set delete
        viewHolder.mDeleteTrackCB.setOnCheckedChangeListener(null);
        // Same reason as for the show checkbox: without removing the listener, binding would flip
        // the selected flag of whichever item the row showed before.
        viewHolder.mDeleteTrackCB.setChecked(isSelected);
        viewHolder.mDeleteTrackCB.setOnCheckedChangeListener(new DeleteCheckedChangeListener(position));
        viewHolder.mDeleteTrackCB.setVisibility(deleteStatus ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Inflates a new popup view each time and wires two choices that each dismiss the popup before
     * starting an activity.
     */
    private void showShareViaPopup(View view, DBTrack track) {
        View shareViaContentView =
                LayoutInflater.from(mContext).inflate(R.layout.popup_window_track_share, null);

        ImageView shareToMembers =
                (ImageView) shareViaContentView.findViewById(R.id.iv_via_members);
        ImageView shareToOthers =
                (ImageView) shareViaContentView.findViewById(R.id.iv_via_others);

        shareToMembers.setOnClickListener(v -> {
            if (mShareViaPopup != null) {
                mShareViaPopup.dismiss();
            }

            Intent intent = new Intent(mContext, SelectMembersActivity.class);
            Bundle extras = new Bundle();
            // The "type" and "mytracks" keys are what the started activity must read; the DBTrack
            // is passed as a Serializable.
            extras.putInt("type", ConstUtil.SELECTDO_TYPE_SHARE_TYPE_TRACK);
            extras.putSerializable("mytracks", track);
            intent.putExtras(extras);
            mContext.startActivity(intent);
        });

        shareToOthers.setOnClickListener(v -> {
            if (mShareViaPopup != null) {
                mShareViaPopup.dismiss();
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // For UUID "abc", this gives the GPX folder path followed by "abc.gpx".
            String filePath = MethodUtil.getTrackgpxPath() + track.getUUID() + ".gpx";
            File file = new File(filePath);
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(mContext, "com.alvonor.talkabout.fileprovider", file);
            // Lets the receiving app read the content URI, which it could not open otherwise.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uri, mContext.getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.track_share_title)));
        });

        // The popup reference is stored so the click handlers above can dismiss it.
        mShareViaPopup = PopupWindowUtils.showBottomPopupWindow(shareViaContentView, view, true);
    }

    private class ShowOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int mPosition;

        public ShowOnCheckedChangeListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The track is resolved from the list when the toggle fires, not when the row was
            // bound, and every toggle saves to the database right away.
            DBTrack dbTrack = mMyTrackItemList.get(mPosition).getTrack();
            dbTrack.setIsShow(isChecked);
            DBTrackManager.get(mContext).update(dbTrack);
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        private int mPosition;

        public ShareClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Registration is checked before the network; each failure shows a one-button dialog
            // that closes after ConstUtil.DIALOG_AUTO_TIMEOUT and stops the share.
            if (!MethodUtil.isRegisteredByPhone(mContext)) {
                DialogUtils.showSingleDialog(mContext,
                        mContext.getString(R.string.hint_feature_for_id_user_no_bracket),
                        mContext.getString(R.string.dialog_select_ok),
                        ConstUtil.DIALOG_AUTO_TIMEOUT);
                return;
            }

            if (!NetworkUtil.isNetworkConnected(mContext)) {
                DialogUtils.showSingleDialog(mContext,
                        mContext.getString(R.string.dialog_content_without_network),
                        mContext.getString(R.string.dialog_select_ok),
                        ConstUtil.DIALOG_AUTO_TIMEOUT);
                return;
            }

            showShareViaPopup(view, mMyTrackItemList.get(mPosition).getTrack());
        }
    }

    private class DeleteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int mPosition;

        public DeleteCheckedChangeListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only the in-memory flag changes; nothing is saved, so whatever performs the delete
            // must read these flags.
            mMyTrackItemList.get(mPosition).setSelected(isChecked);
        }
    }

    private static class TrackViewHolder {
        ImageView mScreenshotTrackIV;
        TextView mNameTrackTV;
        CheckBox mShowTrackCB;
        ImageView mShareTrackIV;
        CheckBox mDeleteTrackCB;
    }
}
