/*
 * Lists the saved offline maps so one can be attached to a chat, in reverse of the order the
 * database returns them. A tapped map is serialized to JSON and broadcast with the chat-attach
 * action and the offline message type. On every resume, the fragment decides whether the feature
 * is usable. If it is not, it shows a cover with the reason and removes the item click listener.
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
import com.alvonor.talkabout.adapter.AttachOfflineMapAdapter;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.GsonUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;

import java.util.Collections;
import java.util.List;

public class AttachOfflineMapFragment extends BaseFragment implements View.OnClickListener {

    private Activity mContext;
    private List<DBOfflineMap> mOfflinemapList;
    private RelativeLayout mRelativeLayout;
    private TextView mHintUnavailable;
    private ListView mOfflineMapLv;
    private boolean mShoutType = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attach_offlinemap, container, false);
        mContext = getActivity();
        // Without arguments, the fragment is not in shout mode. With arguments but no "type" key,
        // getInt returns 0, so that also counts as shout mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            long type = bundle.getInt("type");
            mShoutType = 0 == type;
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mOfflineMapLv = (ListView) view.findViewById(R.id.lv_offlinemaps);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_offlinemaps);
        mHintUnavailable = (TextView) view.findViewById(R.id.hint_unavailable);
        // The list is reversed in place, and the click listener indexes the same reversed list, so
        // positions match the rows. A null or empty result leaves the list without an adapter.
        mOfflinemapList = DBOfflineMapManager.get(mContext).queryAll();
        if (mOfflinemapList != null && mOfflinemapList.size() > 0) {
            Collections.reverse(mOfflinemapList);
            AttachOfflineMapAdapter offlineMapAdapter = new AttachOfflineMapAdapter(mOfflinemapList, mContext);
            mOfflineMapLv.setAdapter(offlineMapAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks run in order: shout mode, then registration by phone, then network. The first
        // check that fails picks the hint. Only when all pass is the cover hidden and tapping
        // enabled. Running again on each resume picks up a network that came back while the
        // fragment was paused.
        if (mShoutType) {
            mRelativeLayout.setVisibility(View.VISIBLE);
            mHintUnavailable.setText(R.string.hint_feature_not_avaliable);
            mOfflineMapLv.setOnItemClickListener(null);
        } else {
            if (!MethodUtil.isRegisteredByPhone(mContext)) {
                mRelativeLayout.setVisibility(View.VISIBLE);
                mHintUnavailable.setText(R.string.hint_feature_for_id_user);
                mOfflineMapLv.setOnItemClickListener(null);
            } else if (!NetworkUtil.isNetworkConnected(mContext)) {
                mRelativeLayout.setVisibility(View.VISIBLE);
                mHintUnavailable.setText(R.string.hint_feature_no_network);
                mOfflineMapLv.setOnItemClickListener(null);
            } else {
                mRelativeLayout.setVisibility(View.GONE);
                mOfflineMapLv.setOnItemClickListener(new MapItemClickListener());
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    private class MapItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String jsonStr = GsonUtil.get().objectToJson(mOfflinemapList.get(i));
            MethodUtil.sendBroadcast(mContext, "com.alvonor.talkabout.utils.chatattach",
                    ConstUtil.MSG_TYPE_OFFLINE, jsonStr);
        }
    }
}
