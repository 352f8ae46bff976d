package com.alvonor.talkabout.ui.mymembers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.AddGroupMembersAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.SPUtils;

/**
 * A group's name, image and colour, and its members. Started with String extra "group" holding
 * the group id. The owner can re-invite pending members from the list.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    private long mGroupId;
    /**
     * Keeps registerReceiver and unregisterReceiver paired. The receiver is registered on resume
     * and dropped on stop, so a resume after a pause alone does not register it twice.
     */
    private boolean isRegisterFlag;
    private ImageView mHeadIv;
    private ImageView mBoxIv;
    private TextView mNameTv;
    private ListView mMembersLv;
    private AddGroupMembersAdapter mAddGroupMembersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // Sent through openActivity, so the id arrives as a String.
        mGroupId = Long.parseLong(getIntent().getStringExtra("group"));
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mBoxIv = (ImageView) findViewById(R.id.iv_box);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mMembersLv = (ListView) findViewById(R.id.lv_members);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRegisterFlag) {
            isRegisterFlag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(DBMemberManager.MEMBER_CHANGE);
            filter.addAction(DBGroupManager.GROUP_CHANGE);
            registerReceiver(mChangeReceiver, filter);
        }
        // Redrawn on every resume because changes made while stopped arrive with no receiver
        // registered.
        showGroup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isRegisterFlag) {
            unregisterReceiver(mChangeReceiver);
            isRegisterFlag = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_back) {
            finish();
        }
    }

    private void showGroup() {
        DBGroup group = DBGroupManager.get(this).queryByGroupId(mGroupId);
        // The group is gone (left or deleted meanwhile): nothing to show.
        if (group == null) {
            finish();
            return;
        }
        // With no image the default group icon is used, and a null drawable leaves the previous
        // image in place.
        Drawable head;
        if (TextUtils.isEmpty(group.getImage())) {
            head = ImageUtil.getDrawableByResouce(this, R.mipmap.list_item_group);
        } else {
            head = ImageUtil.getDrawableByImage(this, group.getImage(), false);
        }
        if (head != null) {
            mHeadIv.setImageDrawable(head);
        }
        // A group's box is always drawn in its online colour.
        mBoxIv.setColorFilter(ColorUtil.getBoxColor(group.getColor(), true));
        mNameTv.setText(group.getName());

        // The adapter is built once, so isOwner is fixed at first display. Later changes only
        // replace the member list.
        if (mAddGroupMembersAdapter == null) {
            boolean isOwner = SPUtils.getKeyUserId(this) == group.getOwner();
            mAddGroupMembersAdapter = new AddGroupMembersAdapter(this, mGroupId, isOwner, group.getMidslist());
            mMembersLv.setAdapter(mAddGroupMembersAdapter);
        } else {
            mAddGroupMembersAdapter.setMids(group.getMidslist());
            mAddGroupMembersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Member changes also redraw the group, since the list shows members' names and online state.
     */
    private BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showGroup();
        }
    };
}
