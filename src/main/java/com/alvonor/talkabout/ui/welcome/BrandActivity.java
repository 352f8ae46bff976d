/*
 * Shows the brand screen with a clickable HTML link and routes the Start button by the stored
 * need-show-policy flag. While the flag is set, Start opens TermsPrivacyPolicyActivity; otherwise
 * it opens Setup1Activity. Back sends the whole task to the background instead of closing the
 * screen.
 */
package com.alvonor.talkabout.ui.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.NoUnderlineSpan;
import com.alvonor.talkabout.ui.setup.Setup1Activity;
import com.alvonor.talkabout.utils.SPUtils;

public class BrandActivity extends BaseActivity {
    private Activity mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        TextView weblink = findViewById(R.id.tv_web);
        weblink.setText(Html.fromHtml(getString(R.string.welcome_link)));// 设置内容
        weblink.setMovementMethod(LinkMovementMethod.getInstance());//必须设置这个否则无法跳转
        NoUnderlineSpan.setNoLine(weblink);//去除下划线

        findViewById(R.id.bt_start).setOnClickListener(v -> {
            // TermsPrivacyPolicyActivity clears this flag when the user agrees, so later presses
            // go straight to setup.
            if (SPUtils.getKeyNeedShowPolicy(mContext)) {
                openActivity(TermsPrivacyPolicyActivity.class);
            } else {
                openActivity(Setup1Activity.class);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Keeps this activity alive rather than finishing it.
        moveTaskToBack(true);
    }
}
