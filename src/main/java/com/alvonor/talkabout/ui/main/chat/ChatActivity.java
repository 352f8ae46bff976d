/*
 * Shows one conversation: the shout channel, a one-to-one member chat or a group chat, chosen by
 * the "memberid" and "isGroup" extras read in onCreate. Each onResume rebuilds the list rows from
 * DBChat records and redraws the title bar. It also marks own unsent messages as failed when the
 * application's message queue is empty. A broadcast receiver refreshes the screen and loads text
 * or an attachment picked in the attach fragments, and sendMessageBle turns that pending content
 * into a DBChat handed to TaApplication. The toolbar menu confirms history clearing, chat deletion
 * or leaving a group, and lets a group owner re-pick members, applied in onActivityResult.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ChatListAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.bluetooth.BluetoothCommunicator;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.custom.KeyboardChangeListener;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBTalk;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.gen.ListMidsConverter;
import com.alvonor.talkabout.model.ChatShowItem;
import com.alvonor.talkabout.model.GroupMemberItem;
import com.alvonor.talkabout.ui.MyFragmentManager;
import com.alvonor.talkabout.ui.mymembers.GroupInfoActivity;
import com.alvonor.talkabout.ui.mymembers.MemberInfoActivity;
import com.alvonor.talkabout.ui.mymembers.SelectGroupMembersActivity;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DateTimeUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.GsonUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.NumberUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.QueryUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChatActivity";
    /**
     * One verbose-level logger shared by every instance of this activity.
     */
    private static LogUtil log = new LogUtil(TAG, LogUtil.LogLevel.V);

    /**
     * Alias of the activity so lambdas and the inner receiver can pass an Activity, for example to
     * startActivityForResult, rather than a plain Context.
     */
    private Activity mContext = this;
    /**
     * Id of the peer member or group, or GlobalDBConfig.SHOUT_INDEX when the "memberid" extra is
     * absent; it is the query key for chats, talks and groups and the toid of every message sent
     * from here.
     */
    private Long converstionID;
    /**
     * Starts at 0 and only gains bits in updateTitlebar; the shout branch sets none, so for the
     * shout channel it stays 0, and showMoreDialog and sendMessageBle rely on that.
     */
    private int chatType = 0;//0x20:singlechat; 0x40:groupchat
    /**
     * Holds the view id of the attach button pressed last (R.id.iv_msg, iv_loc, iv_track or
     * iv_map); the set...Fragment methods compare it to decide whether a press closes the panel or
     * switches it.
     */
    private int fgpage = 0;// record which fragment be displayed
    /**
     * Ensures the receiver is registered once even though onResume runs many times, and that
     * onDestroy unregisters only when a registration happened.
     */
    private boolean isRegisterFlag = false;
    private boolean isGroup = false;
    private TaApplication application;
    /**
     * Kind of content waiting to be sent; it stays MSG_TYPE_TEXT unless a chatattach broadcast
     * sets another kind, is ORed with chatType in sendMessageBle, and goes back to text in
     * removeAttach.
     */
    private int attachtype = ConstUtil.MSG_TYPE_TEXT;
    /**
     * Rows shown by the list; setShowChatsAdapter clears and refills it in place, and
     * updateTitlebar reads its size to decide whether the shout delete icon is visible.
     */
    private List<ChatShowItem> chatShowItems;
    private EditText editText;

    private LinearLayout mAttachMessageMenuLl;
    private RelativeLayout mAttachFragmentRl;
    private ImageView mToolbarMoreInfoIv;
    private ImageView mMsgIv, mLocIv, mTrackIv, mMapIv;
    private ImageView mSendMsgIv;
    private ListView mChatListView;
    private ChatListAdapter mChatListAdapter;
    private RelativeLayout mAttachMessageIconRl;
    private ImageView mAttachIv;
    private TextView mAttachnameTv;

    private ImageView mHeadIv, mBoxIv;
    private TextView mNameTv;

    /**
     * Set by updateInputDisplay just before the keyboard is dismissed; the keyboard listener reads
     * it when the keyboard hides to decide whether the attach panel and menu stay up, then resets
     * it.
     */
    private boolean mShowAttachFragment = false;

    /**
     * Attachment beans parsed from the chatattach broadcast; sendMessageBle reads only the one
     * matching attachtype, and removeAttach nulls all three.
     */
    private DBWaypoint waypoint;
    private DBTrack track;
    private DBOfflineMap offlineMap;

    /**
     * Request code for the member picker; the constants below it are tags that showAlertDialog
     * switches on to choose the action run after the user confirms.
     */
    private static final int REQUEST_CODE_SELECT_MORE_MEMBER_TO_GROUP = 0x402;
    private static final int CLEAN_SHOUT_HISTORY = 0x00;
    private static final int CLEAN_PERSONAL_HISTORY = 0x01;
    private static final int CLEAN_GROUP_HISTORY = 0x02;
    private static final int CLEAN_PERSIONAL_CHAT = 0x04;
    private static final int LEAVE_GROUP = 0x05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Views are bound before the extras are read, but nothing here needs the conversation id
        // yet; lists and the title bar are filled later in onResume.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "memberid" extra the screen opens the shout channel.
            converstionID = intent.getLongExtra("memberid", GlobalDBConfig.SHOUT_INDEX);
            isGroup = intent.getBooleanExtra("isGroup", false);
        }
        // Created here so it exists before the first onResume calls setShowChatsAdapter and
        // updateTitlebar.
        chatShowItems = new ArrayList<>();
        application = (TaApplication) getApplicationContext();
        // Resize mode shrinks the window when the keyboard opens, so the input bar and attach menu
        // stay visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the extras below are only read after
        // RESULT_OK.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_MORE_MEMBER_TO_GROUP:
                // Full candidate list built in the add-member branch of setItemClickListener, each
                // entry carrying whether the user left it checked.
                List<GroupMemberItem> groupmemberitems = (List<GroupMemberItem>) data.getSerializableExtra("memberlist");
                List<GroupMemberItem> groupmemberItem = new ArrayList<>();
                // Only checked entries are copied, each with its selected flag forced to true.
                for (GroupMemberItem item : groupmemberitems) {
                    if (item.isSelected()) {
                        groupmemberItem.add(new GroupMemberItem(item.getUserid(), item.getName(), item.getColor(), item.getImage(), true, item.isOnline()));
                    }
                }
                // A group must end up with 2 to 7 selected members; for example 1 or 8 selections
                // show a dialog and leave the stored group unchanged.
                if (groupmemberItem.size() < 2) {
                    DialogUtils.showSingleDialog(this, getString(R.string.dialog_content_noless2member), getString(R.string.dialog_select_ok), 0);
                    return;
                }
                if (groupmemberItem.size() > 7) {
                    DialogUtils.showSingleDialog(this, getString(R.string.dialog_content_nomore7member), getString(R.string.dialog_select_ok), 0);
                    return;
                }
                // Rebuilds the member list in selection order: a member already in the group keeps
                // its existing Mids entry, a new one gets an entry with 0, and unselected old
                // members are dropped. For example old {A, B, C} with selection {A, D} becomes {A
                // as before, D with 0}, and C is removed.
                DBGroup dbGroup = DBGroupManager.get(mContext).queryByGroupId(converstionID);
                List<ListMidsConverter.Mids> newmidslist = new ArrayList<>();
                if (dbGroup != null) {
                    List<ListMidsConverter.Mids> midsList = dbGroup.getMidslist();
                    for (GroupMemberItem item : groupmemberItem) {
                        ListMidsConverter.Mids mids = DBGroupManager.groupIsContainMember(midsList, item.getUserid());
                        if (mids != null) {
                            newmidslist.add(mids);
                        } else {
                            newmidslist.add(new ListMidsConverter.Mids(item.getUserid(), 0));
                        }
                    }
                    dbGroup.setMidslist(newmidslist);
                    // The new list is stored before the invitation goes out.
                    DBGroupManager.get(mContext).updata(dbGroup);
                }
                // Flattens the Mids entries into plain member ids for the invite call.
                long[] members = new long[newmidslist.size()];
                for (int i = 0; i < newmidslist.size(); i++) {
                    members[i] = newmidslist.get(i).getMid();
                }
                ((TaApplication) getApplication()).inviteToGroup(dbGroup.getGroupid(), dbGroup.getName(), members);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens once per activity lifetime; onPause does not unregister, so
        // broadcasts keep updating this screen while it is in the background.
        if (!isRegisterFlag) {
            isRegisterFlag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.alvonor.talkabout.gen.chatchange");
            filter.addAction("com.alvonor.talkabout.utils.chatattach");
            filter.addAction("com.alvonor.talkabout.utils.chatcustomized");
            filter.addAction("com.alvonor.talkabout.gen.groupchange");
            filter.addAction("com.alvonor.talkabout.gen.memberchange");
            registerReceiver(ChatReceiver, filter);
        }
        // The list is filled before the title bar because updateTitlebar uses the row count to
        // show or hide the shout delete icon.
        setShowChatsAdapter();
        updateTitlebar();
        checkDBChatStatus();//check and update message when exit chat activity and enter again
    }

    /**
     * check and update message when exit chat activity and enter again
     */
    private void checkDBChatStatus() {
        // Runs only when the application reports an empty message queue: any own message to this
        // conversation still in WANTING_SENDING is then not waiting in the queue, so it is saved
        // as SENDER_ERROR.
        if (((TaApplication) getApplication()).isMessageQueueEmpty()) {
            List<DBChat> dbChats = DBChatManager.get(mContext).queryByFromIdAndToId(SPUtils.getKeyUserId(mContext), converstionID);
            if (dbChats != null) {
                for (DBChat dbChat : dbChats) {
                    if (dbChat.getStatus() == GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING) {
                        dbChat.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_ERROR);
                        DBChatManager.get(mContext).save(dbChat);
                    }
                }
            }
        }

    }

    /**
     * Resets the unread counter of this conversation's talk entry and saves it without a change
     * notification; nothing is written when no talk exists or the count is already 0.
     */
    private void clearMessageCountByID(long toid) {
        DBTalk dbTalk = DBTalkManager.get(this).queryByToId(toid);
        if (dbTalk != null && dbTalk.getUnreadCount() > 0) {
            dbTalk.setUnreadCount(0);
            DBTalkManager.get(this).saveWithNoNotify(dbTalk);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is paired with the flag so a receiver never registered is never
        // unregistered.
        if (isRegisterFlag) {
            isRegisterFlag = false;
            unregisterReceiver(ChatReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause means messages that arrived while this chat was on screen do not show
        // as unread after leaving it.
        clearMessageCountByID(converstionID);
    }

    /**
     * Binds every view and routes clicks through onClick; clicking the text field itself closes
     * the attach panel there.
     */
    private void initView() {
        ImageView backIv = findViewById(R.id.iv_back);
        ImageView removeAttachIv = findViewById(R.id.iv_remove);
        editText = findViewById(R.id.et_sendtext);
        mAttachMessageMenuLl = findViewById(R.id.ll_attach_bt);
        mAttachFragmentRl = findViewById(R.id.rl_attach_fg);
        mToolbarMoreInfoIv = findViewById(R.id.iv_more);
        mMsgIv = findViewById(R.id.iv_msg);
        mLocIv = findViewById(R.id.iv_loc);
        mTrackIv = findViewById(R.id.iv_track);
        mMapIv = findViewById(R.id.iv_map);
        mSendMsgIv = findViewById(R.id.iv_send);
        mChatListView = findViewById(R.id.lv_chat_content);
        mAttachMessageIconRl = findViewById(R.id.rl_attach);
        mAttachIv = findViewById(R.id.iv_attach);
        mAttachnameTv = findViewById(R.id.tv_attachname);
        mHeadIv = findViewById(R.id.iv_head);
        mBoxIv = findViewById(R.id.iv_box);
        mNameTv = findViewById(R.id.tv_name);

        editText.setOnClickListener(this);
        backIv.setOnClickListener(this);
        mToolbarMoreInfoIv.setOnClickListener(this);
        mMsgIv.setOnClickListener(this);
        mLocIv.setOnClickListener(this);
        mTrackIv.setOnClickListener(this);
        mMapIv.setOnClickListener(this);
        mSendMsgIv.setOnClickListener(this);
        removeAttachIv.setOnClickListener(this);

        // setFilters replaces any filters from the layout with this single ByteLimitFilter built
        // with 73.
        InputFilter[] filters = {new ByteLimitFilter(73)};
        editText.setFilters(filters);

        // Keyboard show and hide events drive the attach menu and panel through
        // EditKeyboardChangeListener.
        new KeyboardChangeListener(this).setKeyBoardListener(new EditKeyboardChangeListener());
    }

    private void updateTitlebar() {
        // Shout branch: the colour box is hidden, the name and head icon are fixed, and the more
        // icon becomes a delete-all icon that only appears once the list has rows.
        if (converstionID == GlobalDBConfig.SHOUT_INDEX) {
            mBoxIv.setVisibility(View.GONE);
            mNameTv.setText(getString(R.string.fragment_chat_shout));
            Drawable drawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.chat_fragment_shout);
            if (drawable != null) {
                mHeadIv.setImageDrawable(drawable);
            }
            mToolbarMoreInfoIv.setImageResource(R.mipmap.all_delete);
            if (chatShowItems != null && chatShowItems.size() > 0) {
                mToolbarMoreInfoIv.setVisibility(View.VISIBLE);
            } else {
                mToolbarMoreInfoIv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isGroup) {
                // ORing the same mask is idempotent, so repeated calls from the receiver leave
                // chatType unchanged.
                chatType |= ConstUtil.GROUP_MASK;
                DBGroup dbGroup = DBGroupManager.get(mContext).queryByGroupId(converstionID);
                if (dbGroup != null) {
                    String name;
                    String img = dbGroup.getImage();
                    name = dbGroup.getName();
                    if (TextUtils.isEmpty(name)) {
                        // A group with an empty name shows its id instead, for example "1234".
                        name = Long.toString(converstionID);
                    }
                    Drawable drawable;
                    if (TextUtils.isEmpty(dbGroup.getImage())) {
                        drawable = ImageUtil.getDrawableByResouce(mContext, R.mipmap.list_item_group);
                    } else {
                        drawable = ImageUtil.getDrawableByImage(mContext, img, true);
                    }
                    if (drawable != null) {
                        mHeadIv.setImageDrawable(drawable);
                    }
                    // A group's colour box is always drawn as online, while a member's box uses
                    // the member's online flag.
                    mBoxIv.setColorFilter(ColorUtil.getBoxColor(dbGroup.getColor(), true));
                    mNameTv.setText(name);
                } else {
                    // When the group record is missing the title keeps whatever it showed before,
                    // but chatType already holds the group bit.
                    log.e("group can't be found");
                }
            } else {
                chatType |= ConstUtil.PERSONAL_MASK;
                DBMember dbMember = DBMemberManager.get(mContext).queryByMemberId(converstionID);
                if (dbMember != null) {
                    Drawable drawable;
                    if (TextUtils.isEmpty(dbMember.getImage())) {
                        // A member without a stored image gets a drawable generated from name,
                        // colour and online state.
                        drawable = ImageUtil.getDrawableByNameAndColor(mContext, dbMember.getName(), dbMember.getColor(), dbMember.getOnLine());
                    } else {
                        drawable = ImageUtil.getDrawableByImage(mContext, dbMember.getImage(), dbMember.getOnLine());
                    }
                    if (drawable != null) {
                        mHeadIv.setImageDrawable(drawable);
                    }

                    mBoxIv.setColorFilter(ColorUtil.getBoxColor(dbMember.getColor(), dbMember.getOnLine()));
                    String name = dbMember.getName();
                    if (TextUtils.isEmpty(name)) {
                        name = Long.toString(converstionID);
                    }
                    mNameTv.setText(name);
                } else {
                    log.e("member can't be found");
                }

            }
        }
    }

    /**
     * Rebuilds every row from the conversation's DBChat records for the current user, inserting a
     * date row whenever a message falls on a different day than the last dated one. showtime
     * starts at 0, so the first message normally gets a date row. For example messages at Mon
     * 09:00, Mon 10:00 and Tue 08:00 give: Mon date, message, message, Tue date, message.
     */
    private void setShowChatsAdapter() {
        chatShowItems.clear();
        List<DBChat> chatList = DBChatManager.get(mContext).queryByConversation(converstionID, getCurrentUserId(), isGroup);
        if (chatList != null && chatList.size() > 0) {
            long showtime = 0;
            for (DBChat dbChat : chatList) {
                String fromname = "";
                String setHint = "";
                if (!DateTimeUtil.isTheSameDay(showtime, dbChat.getTime())) {
                    showtime = dbChat.getTime();
                    // Today's date row shows the "today" label; older days use the US date format.
                    String convertedTime = DateTimeUtil.isToday(showtime) ? getString(R.string.activity_chat_list_today) : DateTimeUtil.getUSFormatDate(showtime);
                    // A date row uses ViewTypeDate, has an empty sender and hint, and carries the
                    // date label in the message slot.
                    ChatShowItem timeHistoryitem = new ChatShowItem(ChatListAdapter.ViewTypeDate, dbChat.getMsgtype(), dbChat.getMsgid(), isGroup, false, false,
                            dbChat.getStatus(), "", convertedTime, "", dbChat.getTime());
                    chatShowItems.add(timeHistoryitem);
                }
                // A sender name is looked up only for others' messages whose type lacks the
                // personal bit, which covers group and shout messages.
                boolean isFromOthers = dbChat.getSoutype() == GlobalDBConfig.MESSAGE_TYPE_OTHERS;
                if (isFromOthers && (dbChat.getMsgtype() & ConstUtil.PERSONAL_MASK) == 0) {
                    fromname = QueryUtil.findNameById(mContext, dbChat.getFromid(), false);
                }
                // Status 3 marks a send done (receipted, no wait panel); only own messages have it.
                boolean isReceipted = !isFromOthers && dbChat.getStatus() == GlobalDBConfig.MESSAGE_STATUS_SENDER_DONE;
                // Hint choice: a track message from someone else gets the track hint plus the
                // deadline from DateTimeUtil.trackDeadLine, geofence set and deny messages get
                // their hints whoever sent them, and anything else gets none.
                if (isFromOthers && BluetoothCommunicator.IS_TRACK_MESSAGE(dbChat.getMsgtype())) {
                    Log.i(TAG, "setShowChatsAdapter: " + dbChat.getStatus());
                    setHint = getString(R.string.track_chat_hint) + " " + DateTimeUtil.trackDeadLine();
                } else if (BluetoothCommunicator.IS_GEOFENCE_SET_MESSAGE(dbChat.getMsgtype())) {
                    setHint = getString(R.string.geofence_chat_set_hint);
                } else if (BluetoothCommunicator.IS_GEOFENCE_DENY_MESSAGE(dbChat.getMsgtype())) {
                    setHint = getString(R.string.geofence_chat_deny_hint);
                }
                String messageMsg;
                // Displayed text: a leave-group notice from someone else is prefixed with that
                // member's name, a geofence message from someone else is replaced by a fixed
                // request string, and all others show the stored text.
                if (isFromOthers && BluetoothCommunicator.IS_LEAVE_GROUP_MESSAGE(dbChat.getMsgtype())) {
                    messageMsg = QueryUtil.findNameById(mContext, dbChat.getFromid(), false) + " " + dbChat.getMsg();
                } else if (isFromOthers && BluetoothCommunicator.IS_GEOFENCE_MESSAGE(dbChat.getMsgtype())) {
                        messageMsg = getString(R.string.chat_geofence_request);
                }else {
                    messageMsg = dbChat.getMsg();
                }
                // The row layout comes from ChatManager.messageTypeToDisplayType, which also takes
                // whether the message came from someone else.
                ChatShowItem item = new ChatShowItem(ChatManager.messageTypeToDisplayType(dbChat.getMsgtype(), isFromOthers),
                        dbChat.getMsgtype(), dbChat.getMsgid(), isGroup, isFromOthers, isReceipted, dbChat.getStatus(), fromname,
                        messageMsg, setHint, dbChat.getTime());
                chatShowItems.add(item);
            }
        }
        // The adapter is created on the first call only; later calls hand it the refilled list and
        // notify it.
        if (mChatListAdapter == null) {
            mChatListAdapter = new ChatListAdapter(mContext, chatShowItems);
            mChatListView.setAdapter(mChatListAdapter);
        } else {
            mChatListAdapter.setChatData(chatShowItems);
            mChatListAdapter.notifyDataSetChanged();
        }
        // Scrolls to the last row so the newest message is visible after every rebuild.
        mChatListView.setSelection(mChatListAdapter.getCount() - 1);
    }

    /**
     * Handles five actions: group or member change refreshes the title, chat change rebuilds the
     * list, and the two utils actions load content into the input bar.
     */
    private BroadcastReceiver ChatReceiver = new BroadcastReceiver() {
        @SuppressWarnings({"unchecked"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.i("ChatReceiver: " + action);
            if ("com.alvonor.talkabout.gen.groupchange".equals(action) || "com.alvonor.talkabout.gen.memberchange".equals(action)) {
                updateTitlebar();
            } else if ("com.alvonor.talkabout.utils.chatcustomized".equals(action)) {
                // Customized-message mode: clears any attachment, loads the saved custom text (or
                // the default first attach message) into the field with the cursor at the end,
                // opens the keyboard and turns the send button into an OK button.
                removeAttach();
                String customizedMsg = (String) SPUtils.get(mContext, "TALKABOUT_DATA_CUSTOMIZED_MSG", getString(R.string.fragment_attach_msg1), "TALKABOUT_DATA_NAME");
                editText.setText(customizedMsg);
                editText.setSelection(editText.getText().length());
                MethodUtil.showSoftInputFromWindow(mContext, editText);
                mSendMsgIv.setImageResource(R.mipmap.chat_ok);
                // This lambda replaces the activity as the send button's listener; it saves the
                // edited text to preferences, then setChatSendStatus reinstalls the normal
                // listener and icon and setAttachMsgFragment reopens the message fragment.
                mSendMsgIv.setOnClickListener(v -> {
                    String text = editText.getText().toString();
                    SPUtils.put(mContext, "TALKABOUT_DATA_CUSTOMIZED_MSG", text, "TALKABOUT_DATA_NAME");
                    setChatSendStatus();
                    setAttachMsgFragment();
                    DialogUtils.showSingleDialog(mContext, getString(R.string.dialog_content_message_saved), getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                });
            } else if ("com.alvonor.talkabout.gen.chatchange".equals(action)) {
                // The title is refreshed too because the shout delete icon depends on the new row
                // count.
                setShowChatsAdapter();
                updateTitlebar();
            } else if ("com.alvonor.talkabout.utils.chatattach".equals(action)) {
                // A missing "type" extra yields -1; the "msg" extra is plain text for
                // MSG_TYPE_TEXT and a JSON bean for the other kinds.
                attachtype = intent.getIntExtra("type", -1);
                String msg = intent.getStringExtra("msg");
                if (attachtype == ConstUtil.MSG_TYPE_TEXT) {
                    removeAttach();
                    editText.setText(msg);
                    editText.setSelection(editText.getText().length());
                } else {
                    // For an attachment the text field is emptied and disabled so only the
                    // attachment can be sent; removeAttach enables it again.
                    editText.setText("");
                    editText.setEnabled(false);
                    mAttachMessageIconRl.setVisibility(View.VISIBLE);
                    if (ConstUtil.MSG_TYPE_WAYPOINT == attachtype) {
                        // The JSON is parsed into the bean that sendMessageBle later reads for
                        // this type; on a null result the method returns before setting the icon
                        // and name.
                        waypoint = GsonUtil.get().jsonToBean(msg, DBWaypoint.class);
                        if (waypoint == null) return;
                        mAttachIv.setImageResource(R.mipmap.chat_locations_p);
                        mAttachnameTv.setText(waypoint.getName());
                    } else if (ConstUtil.MSG_TYPE_TRACK == attachtype) {
                        track = GsonUtil.get().jsonToBean(msg, DBTrack.class);
                        if (track == null) return;
                        mAttachIv.setImageResource(R.mipmap.chat_my_track_p);
                        mAttachnameTv.setText(track.getName());
                    } else if (ConstUtil.MSG_TYPE_OFFLINE == attachtype) {
                        offlineMap = GsonUtil.get().jsonToBean(msg, DBOfflineMap.class);
                        if (offlineMap == null) return;
                        mAttachIv.setImageResource(R.mipmap.chat_offline_map_p);
                        mAttachnameTv.setText(offlineMap.getName());
                    }
                }
            }
        }
    };

    /**
     * Location, track and map buttons first restore the normal send button in case
     * customized-message mode left the OK button active; the message button does not, since that
     * fragment is where the custom text is chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showMoreDialog();
                break;
            case R.id.iv_msg:
                setAttachMsgFragment();
                break;
            case R.id.iv_loc:
                setChatSendStatus();
                setAttachLocFragment();
                break;
            case R.id.iv_track:
                setChatSendStatus();
                setAttachTrackFragment();
                break;
            case R.id.iv_map:
                setChatSendStatus();
                setAttachOfflineMapFragment();
                break;
            case R.id.iv_send:
                sendMessageBle();
                break;
            case R.id.iv_remove:
                removeAttach();
                break;
            case R.id.et_sendtext:
                // Tapping the text field closes the attach fragment panel so the keyboard has the
                // space.
                removeFragment();
            default:
                break;
        }
    }

    /**
     * Undoes customized-message mode by restoring the send icon and pointing the button back at
     * onClick.
     */
    private void setChatSendStatus() {
        if (editText == null) return;
        if (mSendMsgIv == null) return;
        mSendMsgIv.setImageResource(R.mipmap.chat_send);
        mSendMsgIv.setOnClickListener(this);
    }

    /**
     * The menu items depend on chatType: three for a personal chat, three for a group non-owner,
     * four for the group owner. Their order must match the positions handled in
     * setItemClickListener. With neither bit set, as for the shout channel, no menu is shown and
     * the clear-shout confirmation opens directly.
     */
    private void showMoreDialog() {
        String[] moreItems = null;
        if ((chatType & ConstUtil.PERSONAL_MASK) != 0) {
            moreItems = new String[]{
                    getString(R.string.popup_window_chatmore_minfo),
                    getString(R.string.popup_window_chatmore_deletehistory),
                    getString(R.string.popup_window_chatmore_deletechat)};
        } else if ((chatType & ConstUtil.GROUP_MASK) != 0) {
            DBGroup dbGroup = DBGroupManager.get(mContext).queryByGroupId(converstionID);
            // Ownership is decided by comparing the stored user id with the group's owner id; the
            // same test in setItemClickListener picks the matching position mapping.
            if (getCurrentUserId() != dbGroup.getOwner()) {
                moreItems = new String[]{
                        getString(R.string.popup_window_chatmore_ginfo),
                        getString(R.string.popup_window_chatmore_deletehistory),
                        getString(R.string.popup_window_chatmore_leavegroup)
                };
            } else {
                moreItems = new String[]{
                        getString(R.string.popup_window_chatmore_ginfo),
                        getString(R.string.popup_window_chatmore_addmember),
                        getString(R.string.popup_window_chatmore_deletehistory),
                        getString(R.string.popup_window_chatmore_leavegroup)
                };
            }
        }
        if (moreItems != null && moreItems.length > 0) {
            View menuView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_chat_menu, null);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.option_menu_list_item, moreItems);
            ListView listView = menuView.findViewById(R.id.lv_more);
            listView.setAdapter(adapter);
            PopupWindowUtils.showRightFollowBottomAlignPopupWindow(mContext, menuView, mToolbarMoreInfoIv);
            // The click listener is attached after the popup is shown; it dismisses the popup
            // before acting.
            setItemClickListener(listView);
        } else {
            showAlertDialog(getString(R.string.dialog_clear_shout_msg), CLEAN_SHOUT_HISTORY, GlobalDBConfig.SHOUT_INDEX);
        }
    }

    /**
     * Shows a yes/no dialog and on yes runs the action picked by tag, for the conversation given
     * by id. Clearing history deletes the chats but only clears the talk entry, so the
     * conversation stays listed. LEAVE_GROUP and CLEAN_PERSIONAL_CHAT delete the talk entry and
     * close this screen.
     */
    private void showAlertDialog(String msg, int tag, Long id) {
        DialogUtils.showAlertDialog(mContext, true, null, msg, getString(R.string.dialog_select_no), null, getString(R.string.dialog_select_yes),
                (dialog, which) -> {
                    DialogUtils.dismissDialog();
                    switch (tag) {
                        case CLEAN_SHOUT_HISTORY:
                            // Shout and group chats are deleted by passing the id as a string to
                            // deleteByQuery, while personal chats are deleted by the pair of
                            // current user and peer.
                            DBChatManager.get(mContext).deleteByQuery(id.toString());
                            DBTalkManager.get(mContext).clearById(id);
                            break;
                        case CLEAN_PERSONAL_HISTORY:
                            DBChatManager.get(mContext).deletePersonalChat(getCurrentUserId(), id);
                            DBTalkManager.get(mContext).clearById(id);
                            break;
                        case CLEAN_GROUP_HISTORY:
                            DBChatManager.get(mContext).deleteByQuery(id.toString());
                            DBTalkManager.get(mContext).clearById(id);
                            break;
                        case LEAVE_GROUP:
                            // The application is told first, then the group's chats, talk entry
                            // and group record are removed locally.
                            application.leaveGroup(id);
                            DBChatManager.get(mContext).deleteByQuery(id.toString());
                            DBTalkManager.get(mContext).delete(id);
                            DBGroupManager.get(mContext).delete(id);
                            finish();
                            break;
                        case CLEAN_PERSIONAL_CHAT:
                            DBChatManager.get(mContext).deletePersonalChat(getCurrentUserId(), id);
                            DBTalkManager.get(mContext).delete(id);
                            finish();
                            break;
                        default:
                            break;
                    }
                });
    }

    /**
     * Maps the tapped position to an action using the same item order that showMoreDialog built.
     * The owner's list has "add member" at position 1, which shifts clear-history and leave-group
     * down by one compared with a non-owner.
     */
    private void setItemClickListener(ListView listView) {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PopupWindowUtils.dismiss();
            if ((chatType & ConstUtil.PERSONAL_MASK) != 0) {
                switch (position) {
                    case 0:
                        HashMap<String, String> infoextra = new HashMap<>();
                        // The id is passed as a string extra through BaseActivity.openActivity.
                        infoextra.put("member", String.valueOf(converstionID));
                        openActivity(MemberInfoActivity.class, infoextra);
                        break;
                    case 1:
                        showAlertDialog(getString(R.string.dialog_clear_1to1_msg), CLEAN_PERSONAL_HISTORY, converstionID);
                        break;
                    case 2:
                        showAlertDialog(getString(R.string.dialog_delete_1to1_chat), CLEAN_PERSIONAL_CHAT, converstionID);
                        break;
                    default:
                        break;
                }
            } else if ((chatType & ConstUtil.GROUP_MASK) != 0) {
                HashMap<String, String> groupextra = new HashMap<>();
                DBGroup dbGroup = DBGroupManager.get(mContext).queryByGroupId(converstionID);
                if (getCurrentUserId() != dbGroup.getOwner()) {
                    switch (position) {
                        case 0:
                            groupextra.put("group", String.valueOf(converstionID));
                            openActivity(GroupInfoActivity.class, groupextra);
                            break;
                        case 1:
                            showAlertDialog(getString(R.string.dialog_clear_group_msg), CLEAN_GROUP_HISTORY, converstionID);
                            break;
                        case 2:
                            showAlertDialog(getString(R.string.dialog_delete_group), LEAVE_GROUP, converstionID);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            groupextra.put("group", String.valueOf(converstionID));
                            openActivity(GroupInfoActivity.class, groupextra);
                            break;
                        case 1:
                            // Collects the ids of current members so the picker can start with
                            // them checked.
                            List<ListMidsConverter.Mids> midsList = dbGroup.getMidslist();
                            List<Long> oldmembers = new ArrayList<>();
                            for (ListMidsConverter.Mids mids : midsList) {
                                oldmembers.add(mids.getMid());
                            }
                            List<GroupMemberItem> items = new ArrayList<>();
                            List<DBMember> dbMembers = DBMemberManager.get(mContext).queryAll();
                            if (dbMembers != null && dbMembers.size() > 0) {
                                for (DBMember dbMember : dbMembers) {
                                    // Every known member is offered, flagged as selected when
                                    // already in the group; the picker returns the whole list and
                                    // onActivityResult keeps only the checked entries.
                                    boolean ishave = oldmembers.contains(dbMember.getUserid());
                                    items.add(new GroupMemberItem(dbMember.getUserid(), dbMember.getName(), dbMember.getColor(), dbMember.getImage(), ishave, dbMember.getOnLine()));
                                }
                            }
                            Intent intent = new Intent(mContext, SelectGroupMembersActivity.class);
                            intent.putExtra("memberlist", (Serializable) items);
                            intent.putExtra("mean", "addMember");
                            // Started on this activity with the request code so the result reaches
                            // onActivityResult.
                            mContext.startActivityForResult(intent, REQUEST_CODE_SELECT_MORE_MEMBER_TO_GROUP);
                            mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            break;
                        case 2:
                            showAlertDialog(getString(R.string.dialog_clear_group_msg), CLEAN_GROUP_HISTORY, converstionID);
                            break;
                        case 3:
                            showAlertDialog(getString(R.string.dialog_delete_group), LEAVE_GROUP, converstionID);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Read from shared preferences on every call rather than cached.
     */
    private long getCurrentUserId() {
        return SPUtils.getKeyUserId(mContext);
    }

    /**
     * The message type is attachtype ORed with chatType; for example text in a group is
     * MSG_TYPE_TEXT | GROUP_MASK, while in the shout channel chatType is 0 and only the attach
     * type remains. Each branch checks its precondition, fills a DBChat as an own message with a
     * new four-byte id, WANTING_SENDING status, the current time and user, and passes it to the
     * application. An early return keeps the typed text and attachment, and a completed switch
     * clears both.
     */
    private void sendMessageBle() {
        String message;
        DBChat send = new DBChat();
        int chatMessageType = attachtype | chatType;
        switch (attachtype) {
            case ConstUtil.MSG_TYPE_TEXT:
                message = editText.getText().toString();
                // Empty text is refused with an auto-closing dialog.
                if (TextUtils.isEmpty(message)) {
                    DialogUtils.showSingleDialog(mContext, getString(R.string.dialog_content_content_null), getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    return;
                }
                log.i("send message to " + converstionID);
                send.setMsg(message);
                send.setToid(converstionID);
                send.setSoutype(GlobalDBConfig.MESSAGE_TYPE_MYSELF);
                send.setMsgtype(chatMessageType);
                send.setMsgid(NumberUtil.getFourByteMsgId());
                // Plain text carries the initial coordinates from ConstUtil, since no position
                // belongs to it.
                send.setLng(ConstUtil.INITIAL_LONGITUDE);
                send.setLat(ConstUtil.INITIAL_LATITUDE);
                send.setRelativeIndex(-1L);
                send.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
                send.setTime(System.currentTimeMillis());
                send.setFromid(getCurrentUserId());
                application.sendMessages(send, false);
                break;
            case ConstUtil.MSG_TYPE_WAYPOINT:
            case ConstUtil.MSG_TYPE_LOCATION:
                // Waypoint and location messages need Bluetooth on and the GATT link connected;
                // otherwise a no-radio dialog is shown and nothing is sent.
                if (!PermissionUtil.isBlueToothOn() || application.getConnectStatus() != BluetoothGatt.STATE_CONNECTED) {
                    DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_radio), mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    return;
                }
                if (waypoint == null) {
                    log.i("waypoint object not exist");
                    return;
                }
                message = waypoint.getName();
                if (TextUtils.isEmpty(message)) {
                    DialogUtils.showSingleDialog(mContext, getString(R.string.dialog_content_content_null), getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    return;
                }
                //4byte lat + 4byte lng
                int lat = waypoint.getLat();
                int lng = waypoint.getLon();
                // NumberUtil.int2Fourbyte turns each int into four bytes; here the coordinates
                // travel in the data array, and the lat and lng fields are left unset.
                byte[] b_lat = NumberUtil.int2Fourbyte(lat);
                byte[] b_lng = NumberUtil.int2Fourbyte(lng);
                byte[] data = new byte[8];
                System.arraycopy(b_lat, 0, data, 0, 4);
                System.arraycopy(b_lng, 0, data, 4, 4);

                send.setMsg(message);
                send.setToid(converstionID);
                send.setSoutype(GlobalDBConfig.MESSAGE_TYPE_MYSELF);
                send.setMsgtype(chatMessageType);
                send.setMsgid(NumberUtil.getFourByteMsgId());
                send.setRelativeIndex(-1L);
                send.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
                send.setTime(System.currentTimeMillis());
                send.setFromid(getCurrentUserId());
                send.setData(data);
                application.sendMessages(send, false);
                break;
            case ConstUtil.MSG_TYPE_TRACK:
                // Track and offline-map messages need a network connection instead of the radio,
                // and link the stored record through its _id as relativeIndex and its UUID.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_network), mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    return;
                }
                if (track == null) {
                    log.i("track object not exist");
                    return;
                }
                send.setMsg(track.getName());
                send.setToid(converstionID);
                send.setSoutype(GlobalDBConfig.MESSAGE_TYPE_MYSELF);
                send.setMsgtype(chatMessageType);
                send.setMsgid(NumberUtil.getFourByteMsgId());
                send.setLng(ConstUtil.INITIAL_LONGITUDE);
                send.setLat(ConstUtil.INITIAL_LATITUDE);
                send.setRelativeIndex(track.get_id());
                send.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
                send.setTime(System.currentTimeMillis());
                send.setFromid(getCurrentUserId());
                send.setUUID(track.getUUID());
                application.sendMessages(send, false);
                break;
            case ConstUtil.MSG_TYPE_OFFLINE:
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    DialogUtils.showSingleDialog(mContext, mContext.getString(R.string.dialog_content_without_network), mContext.getString(R.string.dialog_select_ok), ConstUtil.DIALOG_AUTO_TIMEOUT);
                    return;
                }
                if (offlineMap == null) {
                    log.i("track object not exist");
                    return;
                }
                send.setMsg(offlineMap.getName());
                send.setToid(converstionID);
                send.setSoutype(GlobalDBConfig.MESSAGE_TYPE_MYSELF);
                send.setMsgtype(chatMessageType);
                send.setMsgid(NumberUtil.getFourByteMsgId());
                send.setLng(ConstUtil.INITIAL_LONGITUDE);
                send.setLat(ConstUtil.INITIAL_LATITUDE);
                send.setRelativeIndex(offlineMap.get_id());
                send.setStatus(GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING);
                send.setTime(System.currentTimeMillis());
                send.setFromid(getCurrentUserId());
                send.setUUID(offlineMap.getUUID());
                application.sendMessages(send, false);
                break;
            default:
                break;
        }
        // Logged in hex so the attach and mask bits can be read directly.
        log.i("message type " + Integer.toHexString(chatMessageType));
        editText.setText("");
        removeAttach();
    }

    /**
     * Returns the input bar to plain text mode: hides the attachment chip, enables the text field
     * and drops all three attachment beans.
     */
    private void removeAttach() {
        mAttachnameTv.setText("");
        mAttachMessageIconRl.setVisibility(View.GONE);
        editText.setEnabled(true);
        attachtype = ConstUtil.MSG_TYPE_TEXT;
        waypoint = null;
        track = null;
        offlineMap = null;
    }

    private void setAttachMsgFragment() {
        // Pressing the same button while its panel is shown closes the panel and the menu;
        // otherwise the panel is marked to appear when the keyboard hides and the keyboard is
        // dismissed. In both cases the other icons are reset, fgpage is recorded and the fragment
        // is set.
        if (mAttachFragmentRl.getVisibility() == View.VISIBLE && fgpage == R.id.iv_msg) {
            removeFragment();
            mAttachMessageMenuLl.setVisibility(View.GONE);
            mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
        } else {
            updateInputDisplay();
            mMsgIv.setImageResource(R.mipmap.chat_redefined_message_p);
        }
        mLocIv.setImageResource(R.mipmap.chat_locations_n);
        mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
        mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
        fgpage = R.id.iv_msg;
        MyFragmentManager.get(ChatActivity.this).setFragment(R.id.fg_attach, MyFragmentManager.get(this).getAttachMsgFragment(),false,false);
    }

    private void setAttachLocFragment() {
        if (mAttachFragmentRl.getVisibility() == View.VISIBLE && fgpage == R.id.iv_loc) {
            removeFragment();
            mAttachMessageMenuLl.setVisibility(View.GONE);
            mLocIv.setImageResource(R.mipmap.chat_locations_n);
        } else {
            updateInputDisplay();
            mLocIv.setImageResource(R.mipmap.chat_locations_p);
        }
        mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
        mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
        mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
        fgpage = R.id.iv_loc;
        MyFragmentManager.get(ChatActivity.this).setFragment(R.id.fg_attach, MyFragmentManager.get(this).getAttachLocFragment(),false,false);
    }

    private void setAttachTrackFragment() {
        if (mAttachFragmentRl.getVisibility() == View.VISIBLE && fgpage == R.id.iv_track) {
            removeFragment();
            mAttachMessageMenuLl.setVisibility(View.GONE);
            mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
        } else {
            updateInputDisplay();
            mTrackIv.setImageResource(R.mipmap.chat_my_track_p);
        }
        mLocIv.setImageResource(R.mipmap.chat_locations_n);
        mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
        mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
        fgpage = R.id.iv_track;
        // Unlike the message and location fragments, the track fragment is given chatType and an
        // empty string.
        MyFragmentManager.get(ChatActivity.this).setFragment(R.id.fg_attach, MyFragmentManager.get(this).getAttachTrackFragment(), chatType, "",false,false);
    }

    private void setAttachOfflineMapFragment() {
        if (mAttachFragmentRl.getVisibility() == View.VISIBLE && fgpage == R.id.iv_map) {
            removeFragment();
            mAttachMessageMenuLl.setVisibility(View.GONE);
            mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
        } else {
            updateInputDisplay();
            mMapIv.setImageResource(R.mipmap.chat_offline_map_p);
        }
        mLocIv.setImageResource(R.mipmap.chat_locations_n);
        mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
        mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
        fgpage = R.id.iv_map;
        // The offline-map fragment also gets chatType, like the track fragment.
        MyFragmentManager.get(ChatActivity.this).setFragment(R.id.fg_attach, MyFragmentManager.get(this).getAttachMapFragment(), chatType, "",false,false);
    }

    /**
     * The flag must be set before the keyboard is dismissed so the keyboard listener sees it on
     * the hide event.
     */
    private void updateInputDisplay() {
        mShowAttachFragment = true;
        MethodUtil.dismissKeyBoard(mContext, editText);
    }

    /**
     * Hides the panel container and removes every fragment held by MyFragmentManager.
     */
    private void removeFragment() {
        mAttachFragmentRl.setVisibility(View.GONE);
        MyFragmentManager.get(ChatActivity.this).removeAllFragment();
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open attach panel and resets the icons; only a press with
        // no panel open finishes the activity.
        if (mAttachFragmentRl.getVisibility() == View.VISIBLE) {
            removeFragment();
            mAttachMessageMenuLl.setVisibility(View.GONE);
            mLocIv.setImageResource(R.mipmap.chat_locations_n);
            mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
            mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
            mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
        } else {
            finish();
        }
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when the touch falls outside the vertical span of the edit text, extended
        // down by the attach menu's height while the menu is shown, so taps on the attach buttons
        // count as inside. Only y is compared. For example top 1000, height 120 and a visible
        // 150-high menu give bottom 1270: y 1200 returns false and y 900 returns true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            float y = event.getRawY();
            int bottom = top + v.getHeight();
            if (mAttachMessageMenuLl.getVisibility() == View.VISIBLE) {
                bottom += mAttachMessageMenuLl.getHeight();
            }
            // Determine whether the pointer is within the input box (and the attach menu below it, if shown).
            return !(y > top && y < bottom);
        }
        // A view that is not an EditText never counts as outside.
        return false;
    }

    /**
     * When the keyboard opens, the attach menu appears and any open panel is closed with all icons
     * reset. When it hides, the menu and panel stay visible only if an attach button requested it
     * just before. The flag is cleared after each event, so one request covers one hide.
     */
    private class EditKeyboardChangeListener implements KeyboardChangeListener.KeyBoardListener {
        @Override
        public void onKeyboardChange(boolean keyboardShow, int keyboardHeight) {
            if (keyboardShow) {
                mAttachMessageMenuLl.setVisibility(View.VISIBLE);
                removeFragment();
                mLocIv.setImageResource(R.mipmap.chat_locations_n);
                mMapIv.setImageResource(R.mipmap.chat_offline_map_n);
                mMsgIv.setImageResource(R.mipmap.chat_redefined_message_n);
                mTrackIv.setImageResource(R.mipmap.chat_my_track_n);
            } else {
                mAttachMessageMenuLl.setVisibility(mShowAttachFragment ? View.VISIBLE : View.GONE);
                mAttachFragmentRl.setVisibility(mShowAttachFragment ? View.VISIBLE : View.GONE);
            }
            mShowAttachFragment = false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated PermissionsDispatcher class, which calls the storage
        // methods below.
        ChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void needStoragePermission() {
    }

    /**
     * Rationale dialog: deny cancels the pending request, turn-on lets it proceed, and both close
     * the dialog.
     */
    void onShowStorageRationable(final PermissionRequest request) {

        DialogUtils.showAlertDialog(mContext, true, getString(R.string.dialog_title_per), getString(R.string.dialog_allow_storage),
                getString(R.string.dialog_select_deny), (dialog, which) -> {
                    request.cancel();
                    DialogUtils.dismissDialog();
                }, getString(R.string.dialog_select_turnon), (dialog, which) -> {
                    request.proceed();
                    DialogUtils.dismissDialog();
                });

    }

    /**
     * When the user chose never to be asked again, turn-on opens this app's system settings page
     * through a "package:" URI so the permission can be granted there.
     */
    void onNeverStorageAskAgain() {
        DialogUtils.showAlertDialog(mContext, true, getString(R.string.dialog_title_per), getString(R.string.dialog_allow_storage),
                getString(R.string.dialog_select_deny), (dialog, which) -> {
                    DialogUtils.dismissDialog();
                }, getString(R.string.dialog_select_turnon), (dialog, which) -> {
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                    DialogUtils.dismissDialog();
                });
    }


}
