/*
 * Lets the user pick groups and members as recipients for a shared item, then sends that item to
 * each pick through the application object. onCreate loads groups and members from the database
 * into an adapter, reads the share type and payload from the launching intent, and wires a search
 * box that filters the list as text changes. Pressing done runs the share for every selected entry
 * and closes the screen; back closes it without sharing.
 */
package com.alvonor.talkabout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.GroupAndMemberAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.model.GroupAndMemberItem;
import com.alvonor.talkabout.utils.ConstUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectMembersActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SelectMembersListAct";
    /**
     * Defaults to -1 when the intent has no "type" extra, which shareDatas treats as nothing to
     * share.
     */
    private int mShareType;
    /**
     * The whole extras bundle, kept so shareDatas can pull the payload by the key its share type
     * expects.
     */
    private Bundle mShareDatas;
    private List<GroupAndMemberItem> mGroupAndMemberItems;
    private GroupAndMemberAdapter mGroupAndMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_members_list);
        // Must run before initView, which binds the adapter created here to the list.
        initParameters();
        initView();
    }

    private void initParameters() {
        mGroupAndMemberItems = loadMembers();
        mGroupAndMemberAdapter = new GroupAndMemberAdapter(this, mGroupAndMemberItems);
        // Share recipients are not the map's selection of members and groups.
        mGroupAndMemberAdapter.setSaveMapSelection(false);

        Intent intent = getIntent();
        mShareType = intent.getIntExtra("type", -1);
        mShareDatas = intent.getExtras();
        Log.d(TAG, "initParameters: mShareType[" + mShareType + "]");
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_title_bar_back);
        Button btnDone = (Button) findViewById(R.id.bt_select_members_done);
        EditText etSearch = (EditText) findViewById(R.id.et_members_search);
        RecyclerView rvMembers = (RecyclerView) findViewById(R.id.rv_members_list);
        AppCompatTextView tvTitle = (AppCompatTextView) findViewById(R.id.tv_title);

        // The title text shrinks to fit between 12 and 18 sp in 1 sp steps.
        tvTitle.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        ivBack.setOnClickListener(SelectMembersActivity.this);
        btnDone.setOnClickListener(SelectMembersActivity.this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, passing the full current text, not just the edited part,
                // to the adapter's filter.
                mGroupAndMemberAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(mGroupAndMemberAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_select_members_done:
                // Shares before finish, so the sends are issued while this activity is still live.
                shareDatas(mShareType, mShareDatas);
                finish();
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the payload once per selected entry. Example: with the track type and one group plus
     * two members selected, shareMyTracks runs three times with the same track name, id and UUID,
     * each time with that entry's id and group flag.
     */
    private void shareDatas(int shareType, Bundle bundle) {
        // No extras or no type means the screen was opened without something to share, so done
        // just closes it.
        if (bundle == null || shareType == -1) {
            return;
        }
        if (mGroupAndMemberItems == null || mGroupAndMemberItems.size() < 1) {
            return;
        }
        TaApplication taApplication = (TaApplication) getApplication();
        for (GroupAndMemberItem item : mGroupAndMemberItems) {
            if (item.isSelected()) {
                // senderId holds the selected entry's id and is passed as the first argument of
                // every share call.
                long senderId = item.getId();
                boolean bIsGroup = item.isGroup();
                // Each type reads its payload from its own extra key ("mytracks", "offlinemap",
                // "waypoint"). The geofence type needs no payload.
                if (shareType == ConstUtil.SELECTDO_TYPE_SHARE_TYPE_TRACK) {
                    // The payload is read again for each selected entry; a type matching none of
                    // the four branches sends nothing.
                    DBTrack track = (DBTrack) bundle.getSerializable("mytracks");
                    Log.d(TAG, "shareDatas: track[" + track.getName() + "]");
                    taApplication.shareMyTracks(senderId, bIsGroup, track.getName(), track.get_id(), track.getUUID());
                } else if (shareType == ConstUtil.SELECTDO_TYPE_SHARE_TYPE_OFFLINEMAP) {
                    DBOfflineMap map = (DBOfflineMap) bundle.getSerializable("offlinemap");
                    Log.d(TAG, "shareDatas: offlinemap[" + map.getName() + "]");
                    taApplication.shareOfflineMap(senderId, bIsGroup, map.getName(), map.get_id(), map.getUUID());
                } else if (shareType == ConstUtil.SELECTDO_TYPE_SHARE_TYPE_LOCATIONPIN) {
                    DBWaypoint waypoint = (DBWaypoint) bundle.getSerializable("waypoint");
                    Log.d(TAG, "shareDatas: waypoint[" + waypoint.getName() + "]");
                    taApplication.shareLocationPin(senderId, bIsGroup, waypoint.getLat(), waypoint.getLon(), waypoint.getName());
                } else if (shareType == ConstUtil.SELECTDO_TYPE_SHARE_TYPE_GEOFENCE) {
                    taApplication.shareGeoFence(senderId, bIsGroup);
                }
            }
        }
    }

    /**
     * Builds the list with all groups first, then all members, each in the order its query returns
     * them.
     */
    private List<GroupAndMemberItem> loadMembers() {
        List<GroupAndMemberItem> items = new ArrayList<>();
        List<DBGroup> groups = DBGroupManager.get(this).queryAll();
        if (groups != null && groups.size() > 0) {
            for (DBGroup g : groups) {
                // Groups pass true where members pass their online flag, and the sixth argument is
                // true only for groups.
                items.add(new GroupAndMemberItem(
                        g.getGroupid(),
                        g.getImage(),
                        g.getName(),
                        g.getColor(),
                        true,
                        true, false));
            }
        }

        // A null or empty query result adds nothing, so the list can end up empty, and shareDatas
        // then returns at once.
        List<DBMember> members = DBMemberManager.get(this).queryAll();
        if (members != null && members.size() > 0) {
            for (DBMember m : members) {
                items.add(new GroupAndMemberItem(
                        m.getUserid(),
                        m.getImage(),
                        m.getName(),
                        m.getColor(),
                        m.getOnLine(),
                        false, false));
            }
        }
        return items;
    }
}
