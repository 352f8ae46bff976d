/*
 * Shows the privacy policy from an HTML file bundled in the app's assets inside a WebView. The
 * stored language setting chooses the file. The WebView settings then fix UTF-8 as the default
 * text encoding, enable DOM storage and file access, fit the page to the screen width in one
 * column, turn off zoom and enlarge text. The title autosizes and the back icon finishes the
 * screen.
 */
package com.alvonor.talkabout.ui.about;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.utils.SPUtils;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        //标题文字自动缩放
        AppCompatTextView titleTv = findViewById(R.id.tv_name);
        // Title autosizes between 12 and 18 sp in steps of 1, so long translated titles
        // fit one header.
        titleTv.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        initWebView();
    }

    private void initWebView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.privacy_webview);
        String url = "file:///android_asset/htmls/";
        // Language value 1 picks the French page; any other value, 0 included, falls through to
        // the default page.
        if (SPUtils.getKeyAppIsLanguage(this) == 1) {
            url += "web_privacy_fr.html";
        } else {
            url += "web_privacy.html";
        }
        webView.loadUrl(url);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持Dom Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        //-------------------- 调整网页大小--------------------

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With the wide viewport turned on just above, the page is laid out at its viewport width
        // and then scaled down to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // 260 draws text at 2.6 times normal size, so 16px body text shows at about 41.6px.
        webSettings.setTextZoom(260);//设置 WebView 的字体缩放百分比。默认值为100,表示 100%。
    }
}
