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
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;

/**
 * A member's avatar, colour, name and id. Started with String extra "member" holding the member
 * id; redrawn when members change (name, online state).
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener {

    private long mMemberId;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across onResume and onStop, so the
     * receiver is never registered twice.
     */
    private boolean isRegisterFlag;
    private ImageView mHeadIv;
    private ImageView mBoxIv;
    private TextView mNameTv;
    private TextView mIdTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // Sent through openActivity, so the id arrives as a String.
        mMemberId = Long.parseLong(getIntent().getStringExtra("member"));
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mBoxIv = (ImageView) findViewById(R.id.iv_box);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mIdTv = (TextView) findViewById(R.id.tv_id);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRegisterFlag) {
            isRegisterFlag = true;
            registerReceiver(mMemberReceiver, new IntentFilter(DBMemberManager.MEMBER_CHANGE));
        }
        // Redrawn on every resume because changes made while stopped are not received.
        showMember();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isRegisterFlag) {
            unregisterReceiver(mMemberReceiver);
            isRegisterFlag = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_back) {
            finish();
        }
    }

    private void showMember() {
        DBMember member = DBMemberManager.get(this).queryByMemberId(mMemberId);
        // The member is gone (deleted meanwhile): nothing to show.
        if (member == null) {
            finish();
            return;
        }
        // The online state sets both how the avatar is drawn and the box colour.
        boolean online = member.getOnLine();
        Drawable head;
        if (TextUtils.isEmpty(member.getImage())) {
            // With no image, the avatar is drawn from the member's name and colour.
            head = ImageUtil.getDrawableByNameAndColor(this, member.getName(), member.getColor(), online);
        } else {
            head = ImageUtil.getDrawableByImage(this, member.getImage(), online);
        }
        if (head != null) {
            mHeadIv.setImageDrawable(head);
        }
        mBoxIv.setColorFilter(ColorUtil.getBoxColor(member.getColor(), online));
        mNameTv.setText(member.getName());
        mIdTv.setText(getString(R.string.activity_main_drawer_ids) + Long.toString(mMemberId));
    }

    private BroadcastReceiver mMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMember();
        }
    };
}
