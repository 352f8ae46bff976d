/*
 * Shows a searchable list of the user's groups followed by their members, each marked with whether
 * its id appears in the stored map-marker id lists. The list is built once in onCreate from the
 * database and shared preferences, handed to the adapter, and filtered by the adapter as the
 * search text changes. Done closes the screen with RESULT_OK and an empty intent, while back
 * closes it without setting a result.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.GroupAndMemberAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.GroupAndMemberItem;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAndMemberSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private RecyclerView mItemsRv;
	private List<GroupAndMemberItem> mGroupAndMemberItems;
    private GroupAndMemberAdapter mGroupAndMemberAdapter;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_members_list);
		mContext = this;

		mGroupAndMemberItems = new ArrayList<GroupAndMemberItem>();
		// initView runs before initDatas, so its setAdapter call passes null; the real adapter is
		// created and attached in setGroupOrMemberAdapter.
		initView();
		initDatas();

	}

	private void initView() {
		ImageView ivTitleBack = (ImageView) findViewById(R.id.iv_title_bar_back);
		Button btnDone = (Button) findViewById(R.id.bt_select_members_done);
		EditText etSearch = (EditText) findViewById(R.id.et_members_search);
		mItemsRv = (RecyclerView) findViewById(R.id.rv_members_list);
		ivTitleBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count) {
				// Filtering uses the adapter created in initDatas, which onCreate runs before any
				// typing can happen.
				mGroupAndMemberAdapter.getFilter().filter(s.toString());
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mItemsRv.setLayoutManager(new LinearLayoutManager(this));
		mItemsRv.setAdapter(mGroupAndMemberAdapter);
	}

	private void initDatas(){
		//group and member list
		mGroupAndMemberItems=loadViewMembers();
		setGroupOrMemberAdapter();
	}

	private void setGroupOrMemberAdapter() {
		// Creates the adapter on the first call; later calls swap in the new items and refresh the
		// list.
		if (mGroupAndMemberAdapter == null) {
            mGroupAndMemberAdapter = new GroupAndMemberAdapter(
					mContext, mGroupAndMemberItems);
            mItemsRv.setAdapter(mGroupAndMemberAdapter);
        } else {
            mGroupAndMemberAdapter.setMemberItems(mGroupAndMemberItems);
            mGroupAndMemberAdapter.notifyDataSetChanged();
        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_bar_back:
				finish();
				break;
			case R.id.bt_select_members_done:
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	private List<GroupAndMemberItem> loadViewMembers() {

		List<GroupAndMemberItem> items = new ArrayList<GroupAndMemberItem>();
		// Marker ids are '#'-separated strings in preferences, and an item's existOnMap is true
		// when its id appears in the matching list.
		String groupMarkerIDs=SPUtils.getKeyGroupsMarkerID(mContext);
		List<Long> groupMarkerIDArr=MethodUtil.string2ArrayLongList(groupMarkerIDs, "#");
		DBGroupManager groupManager = DBGroupManager.get(mContext);
		List<DBGroup> groups = groupManager.queryAll();
		boolean existOnMap=false;
		if (groups != null && groups.size() > 0) {
			for (DBGroup group : groups) {
				existOnMap=groupMarkerIDArr.contains(group.getGroupid());
				// Group items pass true for both the fifth and sixth arguments, while member items
				// pass their online state and false, so the sixth argument is true only for
				// groups.
				items.add(new GroupAndMemberItem(group
						.getGroupid(),group.getImage(), group.getName(),
						group.getColor(), true, true,existOnMap));
			}
		}
		String memberMarkerIDs=SPUtils.getKeyMembersMarkerID(mContext);
		List<Long> memberMarkerIDArr=MethodUtil.string2ArrayLongList(memberMarkerIDs, "#");
		DBMemberManager memberManager = DBMemberManager.get(mContext);
		List<DBMember> members = memberManager.queryAll();
		if (members != null && members.size() > 0) {
			for (DBMember member : members) {
				existOnMap=memberMarkerIDArr.contains(member.getUserid());
				items.add(new GroupAndMemberItem(
						member.getUserid(), member.getImage(),
						member.getName(), member.getColor(),
						member.getOnLine(), false,existOnMap));
			}
		}
		// Groups come before members in the returned list. A null or empty table simply adds no
		// items.
		return items;
	}

}
