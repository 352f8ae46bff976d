/*
 * Shows a static trademarks layout; its only behaviour is the back icon, which finishes the
 * activity.
 */
package com.alvonor.talkabout.ui.about;

import android.os.Bundle;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;

public class TrademarksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trademarks);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

    }
}
