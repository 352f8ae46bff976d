package com.alvonor.talkabout.ui.helpandsupport;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;

/**
 * Help and support menu opened from the drawer: the FAQ topics and the contact info.
 */
public class HelpSupportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);
        initView();
    }

    private void initView() {
        RelativeLayout rlFaq = findViewById(R.id.rl_faq);
        RelativeLayout rlContactInfo = findViewById(R.id.rl_contact_info);

        // Back closes only this screen; the two rows each open their own screen.
        findViewById(R.id.iv_back).setOnClickListener(this);
        rlFaq.setOnClickListener(this);
        rlContactInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initView reach here; other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_faq:
                openActivity(FAQActivity.class);
                break;
            case R.id.rl_contact_info:
                openActivity(MotorolaContactInfoActivity.class);
                break;
        }
    }
}
