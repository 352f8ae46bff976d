/*
 * Builds and shows the chat overview list: a fixed row for adding a member, an optional shout row,
 * and one row per stored talk. A header row warns while the Bluetooth link is not connected.
 * onCreateView inflates the layout, reads the current user id and wires the create button and row
 * clicks. onResume then registers a broadcast receiver and rebuilds both the rows and the header.
 * The receiver rebuilds the rows on talk, member or group change broadcasts and refreshes the
 * header on connection-status broadcasts, until onStop unregisters it.
 */
package com.alvonor.talkabout.ui.main;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ShowTalkAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseV4Fragment;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBTalk;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.model.TalkShowItem;
import com.alvonor.talkabout.ui.main.chat.ChatActivity;
import com.alvonor.talkabout.ui.mymembers.MyMembersActivity;
import com.alvonor.talkabout.ui.mymembers.NewMemberActivity;
import com.alvonor.talkabout.utils.QueryUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatFragment extends BaseV4Fragment implements View.OnClickListener {

	private TaApplication application;
	private Activity mContext;
	/**
	 * Id of the current user, compared against each talk's last sender so that the preview name
	 * reads as "me".
	 */
	private long userID;
	private ListView mChatLv;
	private ShowTalkAdapter mShowTalkAdapter;
	/**
	 * Rows rebuilt from scratch by every setShowTalkAdapter call and handed to the adapter; row
	 * clicks read from it only to check that it is not empty.
	 */
	private List<TalkShowItem> mTalkList;
	/**
	 * True while TalkReceiver is registered, so a second onResume without an onStop in between
	 * does not register it twice, and onStop only unregisters a receiver that is registered.
	 */
	private boolean isRegistedFlag = false;
	/**
	 * Inflated without a parent on each view creation; it holds the disconnected notice that
	 * updateHeaderView shows or hides.
	 */
	private View header;
	private TextView headerText;

	public ChatFragment() {
		super();
	}

	public static ChatFragment newInstance() {
		ChatFragment fragment = new ChatFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_chat, container,
				false);
		mContext = getActivity();
		userID = SPUtils.getKeyUserId(mContext);
		header= getLayoutInflater().inflate(R.layout.chat_list_header_view, null);
		headerText=(TextView) header.findViewById(R.id.radio_disconnect);
		application=(TaApplication)mContext.getApplication();
		initView(view);
		// Created after initView but before onResume, which is the first caller of
		// setShowTalkAdapter, so the list exists before anything fills it.
		mTalkList = new ArrayList<TalkShowItem>();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isRegistedFlag) {
			isRegistedFlag = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.alvonor.talkabout.gen.talkchange");
			filter.addAction("com.alvonor.talkabout.gen.memberchange");
			filter.addAction("com.alvonor.talkabout.gen.groupchange");
			filter.addAction("android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS");
			mContext.registerReceiver(TalkReceiver, filter);
		}
		// The rows are rebuilt on every resume, because data that changed while the receiver was
		// unregistered would otherwise not show up.
		setShowTalkAdapter();
		updateHeaderView();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isRegistedFlag) {
			mContext.unregisterReceiver(TalkReceiver);
			isRegistedFlag = false;
		}
	}

	private void initView(View view) {
		ImageView iv_create = (ImageView) view.findViewById(R.id.iv_create);
		iv_create.setOnClickListener(this);
		mChatLv = (ListView) view.findViewById(R.id.lv_chat);
		mChatLv.setOnItemClickListener(MyItemClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_create:
			HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("type", "SELECT_MEMBER");
			// Opens the member list with type SELECT_MEMBER, so that a member is picked there to
			// start a chat.
			openActivity(mContext, MyMembersActivity.class, keyMap);
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener MyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long itemId) {

			// Taps are ignored until the list has been built; once built, it always holds at least
			// the add-member row.
			if (mTalkList != null && mTalkList.size() > 0) {
				// Header rows report item id -1 through the list view's header-wrapping adapter,
				// so a tap on the connection notice does nothing.
				if (itemId == -1) {
					// if click the header view
				} else {
					TalkShowItem talkShowItem = (TalkShowItem) mChatLv
							.getItemAtPosition(position);
					// The flags are checked in order: add-member first, then shout, then an
					// ordinary member or group talk.
					if (talkShowItem.isAddNewMember()) {
						openActivity(mContext, NewMemberActivity.class);
					} else if (talkShowItem.isShout()) {
						HashMap<String, Object> keyMap = new HashMap<String, Object>();
						// The shout chat always opens with the fixed shout index as member id and
						// no isGroup flag, even when the stored shout talk supplied the row.
						keyMap.put("memberid", GlobalDBConfig.SHOUT_INDEX);
						openActivityWithObject(mContext, ChatActivity.class,
								keyMap);
					} else {
						HashMap<String, Object> keyMap = new HashMap<String, Object>();
						keyMap.put("memberid", talkShowItem.getId());
						keyMap.put("isGroup", talkShowItem.isGroupType());
						openActivityWithObject(mContext, ChatActivity.class,
								keyMap);

					}
				}
			}
		}
	};

	private BroadcastReceiver TalkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Any of the three data actions rebuilds the whole list, while the status action only
			// touches the header.
			if ("com.alvonor.talkabout.gen.talkchange".equals(action)
					|| "com.alvonor.talkabout.gen.groupchange".equals(action)
					|| "com.alvonor.talkabout.gen.memberchange".equals(action)) {
				setShowTalkAdapter();
			}else if("android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS".equals(action)){
				updateHeaderView();
			}
		}
	};

	/**
	 * Rows are appended in a fixed order: the add-member row, then the shout row if shout is
	 * enabled in preferences, then every stored talk in the order queryAllSortByTime returns. For
	 * example, with shout enabled and three stored talks, one of them the shout talk, the list
	 * holds 1 + 1 + 2 = 4 rows, and the header sits above them at list position 0.
	 */
	private void setShowTalkAdapter() {
		mTalkList.clear();
		// add the new member item
		Long id = (long) -1;
		// These locals are reused for every row, so each later branch overwrites every value that
		// the row it builds depends on.
		String msg = "";
		Long lastMessageTime = (long) 0;
		int noRead = 0;
		int messageType = 0;
		boolean isGroup = false;
		boolean isSender = false;
		boolean addNewMember = true;
		boolean shout = false;
		String imageUri = "";
		int fontcolor = 0;
		boolean isMemberOnLine = false;
		String name = getString(R.string.fragment_chat_addmember);
		String lastMessageName = "";
		TalkShowItem talkShowItem = new TalkShowItem(id, msg,
				lastMessageTime, noRead, messageType, isGroup, isSender,
				addNewMember, shout, imageUri, fontcolor, isMemberOnLine,
				name, lastMessageName);
		mTalkList.add(talkShowItem);

		// enable show the shout
		if (SPUtils.getKeyAppEnableShout(mContext)) {
			TalkShowItem shoutItem;
			Long groupID = GlobalDBConfig.SHOUT_INDEX;
			DBTalk shout1 = DBTalkManager.get(mContext).queryByToId(groupID);
			// Without a stored shout talk, a placeholder row is shown with the shout title, zero
			// time and unread count, and msg still empty from the add-member row.
			if (shout1 == null) {
				lastMessageTime = (long) 0;
				noRead = 0;
				messageType = 0;
				isGroup = false;
				isSender = false;
				imageUri = "";
				fontcolor = 0;
				isMemberOnLine = false;
				lastMessageName = "";
				name = getString(R.string.fragment_chat_shout);
				addNewMember = false;
				shout = true;
				id = groupID;
				shoutItem = new TalkShowItem(id, msg, lastMessageTime,
						noRead, messageType, isGroup, isSender, addNewMember,
						shout, imageUri, fontcolor, isMemberOnLine, name,
						lastMessageName);

			} else {
				// A sender id equal to the current user shows "me"; otherwise the name is looked
				// up by sender id.
				if (shout1.getLastSenderId() == userID) {
					lastMessageName = getString(R.string.me);
				} else {
					lastMessageName = QueryUtil.findNameById(mContext,
							shout1.getLastSenderId(), false);
				}
				id = shout1.getId();
				msg = shout1.getMsg();
				imageUri = "";
				lastMessageTime = shout1.getTime();
				noRead = shout1.getUnreadCount();
				messageType = shout1.getMessageType();
				isGroup = shout1.getIsGroupType();
				isSender = shout1.getIsSender();
				name = getString(R.string.fragment_chat_shout);
				fontcolor = 0;
				isMemberOnLine = false;
				shout = true;
				addNewMember = false;
				shoutItem = new TalkShowItem(id, msg, lastMessageTime,
						noRead, messageType, isGroup, isSender, addNewMember,
						shout, imageUri, fontcolor, isMemberOnLine, name,
						lastMessageName);
			}
			mTalkList.add(shoutItem);

		}

		List<DBTalk> listTalk = DBTalkManager.get(mContext)
				.queryAllSortByTime();
		if (listTalk != null && listTalk.size() > 0) {
			for (DBTalk talk : listTalk) {
				// the shout talk is listed separately above
				if (talk.getId() == GlobalDBConfig.SHOUT_INDEX) {
					continue;
				}
				// Group talks take their image, color and name from the group record, while member
				// talks take them from the member record. A missing record gives an empty name and
				// image, color 0 and offline.
				if (talk.getIsGroupType()) {
					DBGroup group = DBGroupManager.get(mContext)
							.queryByGroupId(talk.getId());
					if (group != null) {
						imageUri = group.getImage();
						// Groups are always shown as online, whereas members use their stored
						// online flag.
						isMemberOnLine = true;
						fontcolor = group.getColor();
						name = group.getName();
					} else {
						imageUri = "";
						isMemberOnLine = false;
						fontcolor = 0;
						name = "";
					}

				} else {
					DBMember member = DBMemberManager.get(mContext)
							.queryByMemberId(talk.getId());
					if (member != null) {
						imageUri = member.getImage();
						fontcolor = member.getColor();
						isMemberOnLine = member.getOnLine();
						name = member.getName();
					} else {
						imageUri = "";
						isMemberOnLine = false;
						fontcolor = 0;
						name = "";
					}

				}
				// As with the shout row, the preview name is "me" for the current user, otherwise
				// the looked-up sender name.
				if (talk.getLastSenderId() == userID) {
					lastMessageName = getString(R.string.me);
				} else {
					lastMessageName = QueryUtil.findNameById(mContext,
							talk.getLastSenderId(), false);
				}
				id = talk.getId();
				msg = talk.getMsg();
				lastMessageTime = talk.getTime();
				noRead = talk.getUnreadCount();
				messageType = talk.getMessageType();
				isGroup = talk.getIsGroupType();
				isSender = talk.getIsSender();
				addNewMember = false;
				shout = false;
				talkShowItem = new TalkShowItem(id, msg, lastMessageTime,
						noRead, messageType, isGroup, isSender, addNewMember,
						shout, imageUri, fontcolor, isMemberOnLine, name,
						lastMessageName);
				mTalkList.add(talkShowItem);
			}
		}
		// The adapter field survives a rebuilt view, so this branch runs only on the very first
		// build.
		if (mShowTalkAdapter == null) {
			mShowTalkAdapter = new ShowTalkAdapter(mContext, mTalkList);
			// The header is added on the first build, before the first setAdapter call, and once
			// to a list view built again (below), so it is never added twice. It takes list
			// position 0, and getItemAtPosition in the click handler already accounts for that
			// offset.
			mChatLv.addHeaderView(header);
			mChatLv.setAdapter(mShowTalkAdapter);
		} else {
			// A header count of 0 means this ListView was created by a later onCreateView and has
			// no adapter yet. That is why setAdapter is called again here to attach the kept
			// adapter.
			if (mChatLv.getHeaderViewsCount() == 0) {
				mChatLv.addHeaderView(header);
			}
			mChatLv.setAdapter(mShowTalkAdapter);
			// The same list instance is passed back, and notifyDataSetChanged then redraws the
			// rebuilt rows.
			mShowTalkAdapter.setTalks(mTalkList);
			mShowTalkAdapter.notifyDataSetChanged();
		}
	}

	private void updateHeaderView() {
		// status 2: connected
		if (application.getConnectStatus() == BluetoothGatt.STATE_CONNECTED) {
			headerText.setVisibility(View.GONE);
		} else {
			headerText.setVisibility(View.VISIBLE);
		}

	}

}
