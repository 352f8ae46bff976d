package com.alvonor.talkabout.ui.setup;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.TipsViewPagerAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the tips; leaving them marks the tips as seen and opens MainActivity.
 */
public class TipsActivity extends BaseActivity {
    private static final int TIPS_COUNT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < TIPS_COUNT; i++) {
            pages.add(getLayoutInflater().inflate(R.layout.item_tips_page, null));
        }
        ViewPager tipsVp = findViewById(R.id.vp_tips);
        tipsVp.setAdapter(new TipsViewPagerAdapter(pages, this));

        findViewById(R.id.bt_tips_done).setOnClickListener(v -> {
            SPUtils.setKeyNeedShowTips(this, false);
            openActivity(MainActivity.class);
            finish();
        });
    }
}
