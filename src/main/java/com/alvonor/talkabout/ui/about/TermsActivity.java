/*
 * Shows the terms of use from a bundled HTML asset in a WebView, set up the same way as
 * PrivacyPolicyActivity. The stored language picks the French or default file, and the same
 * settings fit the page to the screen, disable zoom and enlarge text. The back icon finishes the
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

public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        AppCompatTextView titleTv = findViewById(R.id.tv_name);
        // Title text shrinks from 18 sp down to no less than 12 sp, in 1 sp steps, until it fits
        // its box.
        titleTv.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        initWebView();
    }

    private void initWebView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.terms_webview);
        String url = "file:///android_asset/htmls/";
        // Stored language 1 loads web_terms_fr.html; every other value loads web_terms.html.
        if (SPUtils.getKeyAppIsLanguage(this) == 1) {
            url += "web_terms_fr.html";
        } else {
            url += "web_terms.html";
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
        // SINGLE_COLUMN reflows content into one column no wider than the view.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        // With zoom support off, pinch and double-tap do not zoom, so the 260% text size set below
        // stays as the only scaling.
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(260);//设置 WebView 的字体缩放百分比。默认值为100,表示 100%。
    }
}
