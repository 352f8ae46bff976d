/*
 * Shows one bundled HTML help page in a WebView, chosen by the "type" index sent from FAQActivity
 * and by the saved app language. initParameter must run before initWebView, because the index it
 * stores picks the asset file.
 */
package com.alvonor.talkabout.ui.helpandsupport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.utils.SPUtils;

public class FAQWebViewsActivity extends BaseActivity{


    /**
     * Stays 0 only when there is no intent, which loads the first topic. A missing extra sets it
     * to -1.
     */
    private int webPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_webview);
        initParameter();
        initWebView();
    }

    private void initParameter(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        webPageIndex = intent.getIntExtra("type",-1);//default -1
    }

    private void initWebView() {
        String language = "";

        // A language setting of 1 picks the French file through the "_fr.html" suffix; any other
        // value uses ".html". For example, index 2 with setting 1 gives
        // htmls/web_faq_range_performance_fr.html in the assets.
        if (SPUtils.getKeyAppIsLanguage(this) == 1) {
            language = "_fr.html";
        }else{
            language = ".html";
        }

        String filePath = "";
        // With -1 this returns before the back-icon listener and the WebView setup below, so
        // nothing is loaded. An index above 5 leaves filePath empty, and that empty string is
        // passed to loadUrl.
        if (webPageIndex == -1) { // default -1
            return;
        }
        if(webPageIndex == 0){
            filePath = "file:///android_asset/htmls/web_faq_map_location"+language;
        }else if (webPageIndex == 1 ){
            filePath = "file:///android_asset/htmls/web_faq_messaging"+language;
        }else if (webPageIndex == 2){
            filePath = "file:///android_asset/htmls/web_faq_range_performance"+language;
        }else if (webPageIndex == 3){
            filePath = "file:///android_asset/htmls/web_faq_radio"+language;
        }else if(webPageIndex == 4){
            filePath = "file:///android_asset/htmls/web_faq_other"+language;
        }else if(webPageIndex == 5){
            filePath = "file:///android_asset/htmls/web_faq_video_tutorials"+language;
        }
        ((ImageView)findViewById(R.id.iv_faq_back)).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.faq_webview);
        webView.loadUrl(filePath);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // A wide viewport with overview mode fits the page width to the screen, and the three
        // calls below turn zooming off entirely.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
    }
}
