/*
 * Displays the bundled terms and privacy page in a ScrollWebView and makes agreement depend on
 * reading it. Agreeing opens Setup1Activity, clears the need-show-policy flag and finishes;
 * declining only finishes. initWebViewSetting assigns mScrollWebView, which onPause and onResume
 * then use to pause and resume the page.
 */
package com.alvonor.talkabout.ui.welcome;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.widget.Button;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.setup.Setup1Activity;
import com.alvonor.talkabout.utils.SPUtils;

public class TermsPrivacyPolicyActivity extends BaseActivity {

    private ScrollWebView mScrollWebView;
    private Button mAgreeAllBt;
    /**
     * Slack in screen pixels: the bottom counts as reached when no more than this much content
     * remains below the view.
     */
    private static int BASE_WIDTH_INTERVAL = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpp);
        initView();
        initWebViewSetting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScrollWebView.onPause();
        // pauseTimers acts on every WebView in the process, so it is matched by resumeTimers in
        // onResume.
        mScrollWebView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScrollWebView.resumeTimers();
        mScrollWebView.onResume();
    }

    private void initView() {
        //内容
        Button declineButton = findViewById(R.id.bt_decline);
        AppCompatTextView title = findViewById(R.id.tv_name);
        // The title text is sized between 12 and 18 sp, in 1 sp steps, to fit its view.
        title.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);

        //按钮
        mAgreeAllBt = findViewById(R.id.bt_agreeall);

        declineButton.setOnClickListener(v -> finish());
        mAgreeAllBt.setOnClickListener(v -> {
            openActivity(Setup1Activity.class);
            SPUtils.setKeyNeedShowPolicy(this, false);
            finish();
        });
    }

    private void initWebViewSetting() {
        mScrollWebView = findViewById(R.id.wv_terms_privacy);

        String language = "";
        // A stored language value of 1 loads web_terms_privacy_fr.html; every other value loads
        // web_terms_privacy.html.
        if (1 == SPUtils.getKeyAppIsLanguage(this))
            language = "_fr";
        String LOCAL_URL = "file:///android_asset/htmls/web_terms_privacy" + language + ".html";
        mScrollWebView.loadUrl(LOCAL_URL);
        mScrollWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        WebSettings webSettings = mScrollWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // text
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);//隐藏
        // 130 * 2 gives a text zoom of 260 percent.
        webSettings.setTextZoom(130 * 2);

        // enable the agree button once the content has been scrolled to the bottom
        mScrollWebView.setOnScrollChangeListener((ScrollWebView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Example: content height 1000 at scale 2.0 gives 2000 px; with view height 800 and
            // scrollY 1190, 2000 - (800 + 1190 + 10) = 0, so the button turns on.
            int result = (int) Math.floor(v.getContentHeight() * v.getScale()) - (v.getHeight() + v.getScrollY() + BASE_WIDTH_INTERVAL);
            if (result <= 0) {
                // Nothing here disables the button again, so one scroll to the bottom is enough.
                mAgreeAllBt.setEnabled(true);
                mAgreeAllBt.setBackgroundResource(R.drawable.button_full_selector);
            }


        });

    }

}
