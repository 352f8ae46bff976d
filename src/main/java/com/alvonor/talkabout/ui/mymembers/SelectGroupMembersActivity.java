package com.alvonor.talkabout.ui.mymembers;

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
import com.alvonor.talkabout.adapter.SelectGroupMembersAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.model.GroupMemberItem;

import java.io.Serializable;
import java.util.List;

/**
 * Member picker for a group. Started for a result with the Serializable "memberlist" (every
 * member, the chosen ones selected) and "mean" ("createGroup" or "addMember"); Done returns the
 * whole list with its selected flags as "memberlist".
 */
public class SelectGroupMembersActivity extends BaseActivity implements View.OnClickListener {

    private List<GroupMemberItem> mMemberItems;
    private SelectGroupMembersAdapter mSelectGroupMembersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_members_list);
        Intent intent = getIntent();
        // Unchecked cast. The caller must put in a Serializable List of GroupMemberItem, the same
        // form that Done puts back.
        mMemberItems = (List<GroupMemberItem>) intent.getSerializableExtra("memberlist");
        // Built before initView, which sets it on the RecyclerView and filters through it.
        mSelectGroupMembersAdapter = new SelectGroupMembersAdapter(this, intent.getStringExtra("mean"), mMemberItems);
        initView();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_title_bar_back);
        Button btnDone = (Button) findViewById(R.id.bt_select_members_done);
        EditText etSearch = (EditText) findViewById(R.id.et_members_search);
        RecyclerView rvMembers = (RecyclerView) findViewById(R.id.rv_members_list);

        ivBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change to the search text.
                mSelectGroupMembersAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(mSelectGroupMembersAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_select_members_done:
                // The full list, not only the filtered rows: the caller keeps the selected ones.
                Intent data = new Intent();
                // Cast back to Serializable so it goes into the Intent as it came in.
                data.putExtra("memberlist", (Serializable) mMemberItems);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.iv_title_bar_back:
                // No result is set, so the caller gets RESULT_CANCELED and no list.
                finish();
                break;
            default:
                break;
        }
    }
}
