/*
 * Lists the locally stored tracks so one can be attached to a chat, and when picking is allowed it
 * broadcasts the chosen track as JSON. onCreateView reads the "type" argument, then initViews
 * loads every track, fills the list in reverse database order and decides whether a cover with a
 * hint blocks selection. Three conditions are checked in order: type 0, a user not registered by
 * phone, and no network. Only when none of them holds is the click listener attached. mTrackList
 * keeps the database order so the click handler can map a row back to its track.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.AttachTrackAdapter;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.model.TrackMesssageItem;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.GsonUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AttachTrackFragment extends BaseFragment implements View.OnClickListener {
    private Activity mContext;
    private List<DBTrack> mTrackList;
    /**
     * True when the fragment was opened with type 0; the tracks are then shown but covered and not
     * clickable.
     */
    private boolean mShoutType = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attach_track, container, false);
        mContext = getActivity();

        Bundle bundle = getArguments();
        if(null != bundle) {
            // A bundle without the "type" key reads as 0 from getInt, so it also sets mShoutType.
            long type = bundle.getInt("type");
            mShoutType = 0 == type;
        }

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        ListView tackListView = view.findViewById(R.id.lv_track);
        RelativeLayout rlCoverTracks = view.findViewById(R.id.rl_cover_tracks);
        TextView hintTextView = view.findViewById(R.id.hint_unavailable);
        // Kept in database order; the adapter gets a separate, reversed list of items built from
        // it.
        mTrackList = DBTrackManager.get(mContext).queryAll();
        if(mTrackList != null && mTrackList.size() > 0) {
            List<TrackMesssageItem> trackList = new ArrayList<>();
            for (DBTrack dbTrack : mTrackList) {
                // The fourth item field is passed empty for every row.
                trackList.add(new TrackMesssageItem(dbTrack.getUUID(), dbTrack.getColor(), dbTrack.getName(), ""));
            }
            Collections.reverse(trackList);
            AttachTrackAdapter adater = new AttachTrackAdapter(mContext, trackList);
            tackListView.setAdapter(adater);
            adater.loadTrackImage();
        }

        // Each blocked case shows the cover, sets its own hint, clears the click listener and
        // returns early, so the later checks and the listener setup are skipped while the list
        // stays filled.
        if(mShoutType){
            rlCoverTracks.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.hint_feature_not_avaliable);
            tackListView.setOnItemClickListener(null);
            return;
        }
        if(!MethodUtil.isRegisteredByPhone(mContext)){
            rlCoverTracks.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.hint_feature_for_id_user);
            tackListView.setOnItemClickListener(null);
            return;
        }
        if(!NetworkUtil.isNetworkConnected(mContext)){
            rlCoverTracks.setVisibility(View.VISIBLE);
            hintTextView.setText(R.string.hint_feature_no_network);
            tackListView.setOnItemClickListener(null);
            return;
        }

        // Reached only when all three checks pass, so the cover is hidden and rows become
        // selectable.
        rlCoverTracks.setVisibility(View.GONE);
        tackListView.setOnItemClickListener(new TrackItemClickListener());
    }

    @Override
    public void onClick(View view) {

    }

    private class TrackItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The rows show mTrackList reversed, so row position counts from the list's end.
            MethodUtil.sendBroadcast(mContext, "com.alvonor.talkabout.utils.chatattach", ConstUtil.MSG_TYPE_TRACK, GsonUtil.get().objectToJson(mTrackList.get(mTrackList.size() - 1 - position)));
        }
    }
}
