/*
 * Lists six help topics. Tapping one opens FAQWebViewsActivity with an integer "type" extra from 0
 * to 5 that selects the page, using a fade transition; the back icon closes the screen.
 */
package com.alvonor.talkabout.ui.helpandsupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;

public class FAQActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mMapLocationRl,mMessagingRl,mRangePerformanceRl,mRadioRl,mOtherRl,mVideoTutorialsRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initView();
    }


    private void initView() {
        // Every row shares this activity as its click listener, and onClick tells them apart by
        // view id.
        mMapLocationRl =  (RelativeLayout) findViewById(R.id.rl_map_location);
        mMessagingRl =  (RelativeLayout) findViewById(R.id.rl_messaging);
        mRangePerformanceRl =  (RelativeLayout) findViewById(R.id.rl_range_performance);
        mRadioRl =  (RelativeLayout) findViewById(R.id.rl_radio);
        mOtherRl =  (RelativeLayout) findViewById(R.id.rl_other);
        mVideoTutorialsRl =  (RelativeLayout) findViewById(R.id.rl_video_tutorials);

        mMapLocationRl.setOnClickListener(this);
        mMessagingRl.setOnClickListener(this);
        mRangePerformanceRl.setOnClickListener(this);
        mRadioRl.setOnClickListener(this);
        mOtherRl.setOnClickListener(this);
        mVideoTutorialsRl.setOnClickListener(this);

        ((ImageView)findViewById(R.id.iv_faq_back)).setOnClickListener(v -> finish());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A new intent is built for each click. The numbers 0 to 5 must keep matching the
        // index-to-file mapping in FAQWebViewsActivity.initWebView, or a topic opens the wrong
        // page.
        Intent intent = new Intent(this,FAQWebViewsActivity.class);
        switch (v.getId()) {
            // map location
            case R.id.rl_map_location:
                intent.putExtra("type",0);
                break;
            // messaging
            case R.id.rl_messaging:
                intent.putExtra("type",1);
                break;
            // range performance
            case R.id.rl_range_performance:
                intent.putExtra("type",2);
                break;
            // radio
            case R.id.rl_radio:
                intent.putExtra("type",3);
                break;
            // other
            case R.id.rl_other:
                intent.putExtra("type",4);
                break;
            // video tutorials
            case  R.id.rl_video_tutorials:
                intent.putExtra("type",5);
                break;
            // An unmatched view still starts the web screen without a "type" extra. That screen
            // reads the missing extra as -1 and loads nothing.
            default:
                break;
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
