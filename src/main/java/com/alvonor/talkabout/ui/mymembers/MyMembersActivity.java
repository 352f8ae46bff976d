package com.alvonor.talkabout.ui.mymembers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.CreateGroupAdapter;
import com.alvonor.talkabout.adapter.MyMembersAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.ListMidsConverter;
import com.alvonor.talkabout.model.GroupMemberItem;
import com.alvonor.talkabout.model.MyMemberItems;
import com.alvonor.talkabout.ui.main.chat.ChatActivity;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NumberUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the add-member tile, the add-group tile, the groups and the members. Opened from the
 * drawer it shows a tile's info; opened with String extra "type" = "SELECT_MEMBER" a tile opens its
 * chat. Also hosts delete mode and the creation of a group.
 */
public class MyMembersActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyMembersActivity";
    private static final String TYPE_SELECT_MEMBER = "SELECT_MEMBER";
    /**
     * A group holds 2 to 7 members besides its owner, as ChatActivity checks when members are
     * added.
     */
    private static final int GROUP_MIN_MEMBERS = 2;
    private static final int GROUP_MAX_MEMBERS = 7;

    private Context mContext;
    private TaApplication application;
    private boolean mIsSelectMember;
    private boolean mIsDelete;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across onResume and onStop.
     */
    private boolean isRegisterFlag;

    private TextView mTitleTv;
    private TextView mDeleteTv;
    private EditText mSearchEt;
    private GridView mMembersGv;
    private LinearLayout mCreateGroupLl;
    private EditText mGroupNameEt;

    private MyMembersAdapter mMyMembersAdapter;
    private CreateGroupAdapter mCreateGroupAdapter;
    /**
     * Every stored member with its selected flag. This list is handed to the picker and comes back
     * from it.
     */
    private List<GroupMemberItem> mAllMemberList;
    /**
     * Position 0 is a placeholder: CreateGroupAdapter draws it as its add tile.
     */
    private List<GroupMemberItem> mSelectedMemberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_members);
        mContext = this;
        application = (TaApplication) getApplicationContext();
        // ChatFragment sends the type through openActivity, so it is a String extra.
        mIsSelectMember = TYPE_SELECT_MEMBER.equals(getIntent().getStringExtra("type"));
        initView();
    }

    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mDeleteTv = (TextView) findViewById(R.id.tv_delete);
        mSearchEt = (EditText) findViewById(R.id.et_members_search);
        mMembersGv = (GridView) findViewById(R.id.gv_members);
        mCreateGroupLl = (LinearLayout) findViewById(R.id.ll_create_group);
        mGroupNameEt = (EditText) findViewById(R.id.et_group_name);
        GridView groupMembersGv = (GridView) findViewById(R.id.gv_group_members);
        Button createBt = (Button) findViewById(R.id.bt_create_group);

        backIv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        createBt.setOnClickListener(this);
        // Group names are capped like user names.
        mGroupNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mMyMembersAdapter is assigned later in this method, and no text change can
                // arrive before then.
                mMyMembersAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Filled in onResume.
        mMyMembersAdapter = new MyMembersAdapter(mContext, new ArrayList<>(), mIsDelete);
        mMembersGv.setAdapter(mMyMembersAdapter);
        mMembersGv.setOnItemClickListener((parent, view, position, id) -> onMemberItemClick(position));

        mAllMemberList = new ArrayList<>();
        mSelectedMemberList = new ArrayList<>();
        // The adapter is handed these list objects. Whenever the fields are replaced with new
        // lists, setMemberList must be called again.
        mCreateGroupAdapter = new CreateGroupAdapter(mContext, mAllMemberList, mSelectedMemberList);
        groupMembersGv.setAdapter(mCreateGroupAdapter);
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
        // Reloaded on every resume because changes made while stopped are not received.
        refreshItems();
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
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                // Routed through onBackPressed so the panel or delete mode is closed before the
                // screen is.
                onBackPressed();
                break;
            case R.id.tv_delete:
                if (mIsDelete) {
                    deleteSelectedItems();
                } else {
                    setDeleteMode(true);
                }
                break;
            case R.id.bt_create_group:
                createGroup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mCreateGroupLl.getVisibility() == View.VISIBLE) {
            showCreateGroup(false);
        } else if (mIsDelete) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier choices as they were.
        if (resultCode != RESULT_OK) return;
        if (requestCode == CreateGroupAdapter.REQUEST_CODE_SELECT_MEMBER_TO_GROUP) {
            // The picker returns the whole list with its selected flags; it goes back to the
            // picker unchanged the next time, so earlier picks stay ticked.
            mAllMemberList = (List<GroupMemberItem>) data.getSerializableExtra("memberlist");
            // The placeholder is put back at index 0 before the picked members.
            mSelectedMemberList = new ArrayList<>();
            mSelectedMemberList.add(addTilePlaceholder());
            for (GroupMemberItem item : mAllMemberList) {
                if (item.isSelected()) {
                    mSelectedMemberList.add(item);
                }
            }
            mCreateGroupAdapter.setMemberList(mAllMemberList, mSelectedMemberList);
            mCreateGroupAdapter.notifyDataSetChanged();
        }
    }

    private void onMemberItemClick(int position) {
        MyMemberItems item = mMyMembersAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (mIsDelete) {
            // In delete mode a tap only toggles the tick. The add tiles are not shown then, so
            // they cannot be ticked.
            mMyMembersAdapter.selectItem(position);
        } else if (item.isAddMember()) {
            openActivity(NewMemberActivity.class);
        } else if (item.isAddGroup()) {
            showCreateGroup(true);
        } else if (mIsSelectMember) {
            // ChatActivity reads a long "memberid"; a String there would open the shout channel.
            HashMap<String, Object> keyMap = new HashMap<>();
            keyMap.put("memberid", item.getId());
            keyMap.put("isGroup", item.isGroup());
            openActivityWithObject(ChatActivity.class, keyMap);
            finish();
        } else if (item.isGroup()) {
            HashMap<String, String> groupextra = new HashMap<>();
            // The info screens parse their id from a String extra.
            groupextra.put("group", String.valueOf(item.getId()));
            openActivity(GroupInfoActivity.class, groupextra);
        } else {
            HashMap<String, String> infoextra = new HashMap<>();
            infoextra.put("member", String.valueOf(item.getId()));
            openActivity(MemberInfoActivity.class, infoextra);
        }
    }

    /**
     * Add tiles first, then groups, then members. Delete mode leaves the add tiles out.
     */
    private List<MyMemberItems> loadItems() {
        List<MyMemberItems> items = new ArrayList<>();
        if (!mIsDelete) {
            // Add tiles and groups pass true where members pass their online state, so they are
            // drawn as active.
            items.add(new MyMemberItems(0L, "", getString(R.string.my_members_add_member), 0, true,
                    false, true, false));
            items.add(new MyMemberItems(0L, "", getString(R.string.my_members_add_group), 0, true,
                    false, false, true));
        }
        List<DBGroup> groups = DBGroupManager.get(mContext).queryAll();
        if (groups != null) {
            for (DBGroup group : groups) {
                items.add(new MyMemberItems(group.getGroupid(), group.getImage(), group.getName(),
                        group.getColor(), true, true, false, false));
            }
        }
        List<DBMember> members = DBMemberManager.get(mContext).queryAll();
        if (members != null) {
            for (DBMember member : members) {
                items.add(new MyMemberItems(member.getUserid(), member.getImage(), member.getName(),
                        member.getColor(), member.getOnLine(), false, false, false));
            }
        }
        return items;
    }

    /**
     * Reloads the grid and applies the search text again.
     */
    private void refreshItems() {
        // The search text is applied again after the reload, so a refresh does not clear the
        // filter.
        mMyMembersAdapter.setMemberItems(loadItems(), mIsDelete);
        mMyMembersAdapter.filter(mSearchEt.getText().toString());
    }

    private void setDeleteMode(boolean isDelete) {
        mIsDelete = isDelete;
        mDeleteTv.setText(isDelete ? R.string.my_members_delete : R.string.my_members_edit);
        refreshItems();
    }

    /**
     * Deletes the ticked tiles shown in the grid after a confirmation, then leaves delete mode.
     */
    private void deleteSelectedItems() {
        List<MyMemberItems> selected = new ArrayList<>();
        for (int i = 0; i < mMyMembersAdapter.getCount(); i++) {
            if (mMyMembersAdapter.getItem(i).isSelect()) {
                selected.add(mMyMembersAdapter.getItem(i));
            }
        }
        // With nothing ticked, tapping delete simply leaves delete mode.
        if (selected.isEmpty()) {
            setDeleteMode(false);
            return;
        }
        DialogUtils.showAlertDialog(mContext, true, null, getString(R.string.dialog_delete_members),
                getString(R.string.dialog_select_no), null, getString(R.string.dialog_select_yes),
                (dialog, which) -> {
                    DialogUtils.dismissDialog();
                    for (MyMemberItems item : selected) {
                        if (item.isGroup()) {
                            deleteGroup(item.getId());
                        } else {
                            deleteMember(item.getId());
                        }
                    }
                    // Leaving delete mode reloads the grid from the database, which drops the
                    // deleted tiles.
                    setDeleteMode(false);
                });
    }

    /**
     * A member goes with its one-to-one conversation.
     */
    private void deleteMember(long memberId) {
        Log.i(TAG, "deleteMember: " + memberId);
        DBMemberManager.get(mContext).delete(memberId);
        // A one-to-one chat is found by this user's id together with the member's id.
        DBChatManager.get(mContext).deletePersonalChat(SPUtils.getKeyUserId(mContext), memberId);
        DBTalkManager.get(mContext).delete(memberId);
    }

    /**
     * Same steps as leaving the group in ChatActivity.
     */
    private void deleteGroup(long groupId) {
        Log.i(TAG, "deleteGroup: " + groupId);
        application.leaveGroup(groupId);
        // Group chats are looked up by the group id as text.
        DBChatManager.get(mContext).deleteByQuery(String.valueOf(groupId));
        DBTalkManager.get(mContext).delete(groupId);
        DBGroupManager.get(mContext).delete(groupId);
    }

    private GroupMemberItem addTilePlaceholder() {
        // Only stands in for the add tile. createGroup skips index 0, so its values are never
        // stored or sent.
        return new GroupMemberItem(0L, "", 0, "", false, false);
    }

    /**
     * Swaps the grid for the group-creation panel: a name and the chosen members, starting with
     * none chosen from every stored member.
     */
    private void showCreateGroup(boolean show) {
        if (show) {
            mAllMemberList = new ArrayList<>();
            List<DBMember> members = DBMemberManager.get(mContext).queryAll();
            if (members != null) {
                for (DBMember member : members) {
                    mAllMemberList.add(new GroupMemberItem(member.getUserid(), member.getName(),
                            member.getColor(), member.getImage(), false, member.getOnLine()));
                }
            }
            mSelectedMemberList = new ArrayList<>();
            mSelectedMemberList.add(addTilePlaceholder());
            mCreateGroupAdapter.setMemberList(mAllMemberList, mSelectedMemberList);
            mCreateGroupAdapter.notifyDataSetChanged();
            // The name is cleared each time the panel opens, as are the chosen members.
            mGroupNameEt.setText("");
        }
        mTitleTv.setText(show ? R.string.my_members_add_group : R.string.my_members_title);
        mCreateGroupLl.setVisibility(show ? View.VISIBLE : View.GONE);
        mSearchEt.setVisibility(show ? View.GONE : View.VISIBLE);
        mMembersGv.setVisibility(show ? View.GONE : View.VISIBLE);
        mDeleteTv.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the group with this user as owner and the chosen members pending (status 0), then
     * sends the invites through the radio.
     */
    private void createGroup() {
        // The placeholder is not counted, e.g. the placeholder plus 3 picks gives a size of 4 and
        // a count of 3.
        int count = mSelectedMemberList.size() - 1;
        if (count < GROUP_MIN_MEMBERS) {
            DialogUtils.showSingleDialog(this, getString(R.string.dialog_content_noless2member), getString(R.string.dialog_select_ok), 0);
            return;
        }
        if (count > GROUP_MAX_MEMBERS) {
            DialogUtils.showSingleDialog(this, getString(R.string.dialog_content_nomore7member), getString(R.string.dialog_select_ok), 0);
            return;
        }
        long owner = SPUtils.getKeyUserId(mContext);
        // A message id: DBGroupManager.getOwnerByMessageId finds a group by the low 32 bits of
        // its id.
        long groupId = NumberUtil.getFourByteMsgId();
        List<ListMidsConverter.Mids> midsList = new ArrayList<>();
        // members[i] comes from list position i + 1, skipping the placeholder.
        long[] members = new long[count];
        for (int i = 0; i < count; i++) {
            members[i] = mSelectedMemberList.get(i + 1).getUserid();
            midsList.add(new ListMidsConverter.Mids(members[i], 0));
        }
        String groupName = mGroupNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            // Without a name the group is named after its id.
            DBGroupManager.get(mContext).saveOrCreateGroup(groupId, owner, midsList);
            // The invite carries this id text as the group name.
            groupName = Long.toString(groupId);
        } else {
            DBGroupManager.get(mContext).saveOrCreateGroup(groupId, groupName, owner, midsList);
        }
        Log.i(TAG, "createGroup: " + groupId + " members " + count);
        application.createAndInviteToGroup(groupId, members, MethodUtil.getUUID(), 0, groupName);
        showCreateGroup(false);
    }

    private BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshItems();
        }
    };
}
