/*
 * Splash screen that routes by stored flags two seconds after each resume. On a first run it
 * resets two preference stores and opens BrandActivity. If the tips flag is set it opens
 * TipsActivity; otherwise it opens MainActivity. The activity finishes itself when stopped.
 */
package com.alvonor.talkabout.ui.welcome;

import android.os.Bundle;
import android.os.Handler;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.ui.setup.TipsActivity;
import com.alvonor.talkabout.utils.SPUtils;

public class WelcomeActivity extends BaseActivity {

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 2秒后跳转
        mHandler.postDelayed(() -> {
            if (SPUtils.getKeyNeedShowSetup(WelcomeActivity.this)) {// 第一次进入
                // The language is read before the clear and written back after it, so a first-run
                // reset keeps the chosen language.
                int prelang = SPUtils.getKeyAppIsLanguage(WelcomeActivity.this);
                SPUtils.clear(WelcomeActivity.this, "TALKABOUT_CONFIG_SP_NAME");
                SPUtils.clear(WelcomeActivity.this, "TALKABOUT_RADIO_SP_NAME");
                SPUtils.setKeyAppIsLanguage(WelcomeActivity.this, prelang);

                openActivity(BrandActivity.class);
            } else if (SPUtils.getKeyNeedShowTips(WelcomeActivity.this)) {
                openActivity(WelcomeActivity.this, TipsActivity.class);
            } else {
                openActivity(MainActivity.class);
            }
        }, 2000L);
    }

    /**
     * Cancels the pending jump; onResume posts it again, so only one jump follows the last resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here keeps the splash out of the back stack, so it is not shown again when the
        // user leaves a later screen.
        finish();
    }
}
