package com.alvonor.talkabout.ui.about;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;

/**
 * About menu opened from the drawer: app info, terms, privacy policy and trademarks.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        RelativeLayout rlAppInfo = findViewById(R.id.rl_app_info);
        RelativeLayout rlTerms = findViewById(R.id.rl_terms);
        RelativeLayout rlPrivacyPolicy = findViewById(R.id.rl_privacy_policy);
        RelativeLayout rlTrademarks = findViewById(R.id.rl_trademarks);

        // Back closes only this screen; each of the four rows opens its own screen.
        findViewById(R.id.iv_back).setOnClickListener(this);
        rlAppInfo.setOnClickListener(this);
        rlTerms.setOnClickListener(this);
        rlPrivacyPolicy.setOnClickListener(this);
        rlTrademarks.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the five views registered in initView reach here; any other id falls through and is
        // ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_app_info:
                openActivity(AppInfoActivity.class);
                break;
            case R.id.rl_terms:
                openActivity(TermsActivity.class);
                break;
            case R.id.rl_privacy_policy:
                openActivity(PrivacyPolicyActivity.class);
                break;
            case R.id.rl_trademarks:
                openActivity(TrademarksActivity.class);
                break;
        }
    }
}
