package com.alvonor.talkabout.ui.helpandsupport;

import android.app.Activity;
import android.content.Intent;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static com.alvonor.talkabout.ui.about.AboutActivityTest.page;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FAQWebViewsActivityTest {

    /**
     * The array index is the "type" extra, so the order must match the activity's numbering: type
     * 2 loads web_faq_range_performance.html.
     */
    private static final String[] TOPICS = {"map_location", "messaging", "range_performance", "radio",
            "other", "video_tutorials"};

    private String load(int type) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQWebViewsActivity.class)
                .putExtra("type", type);
        Activity activity = Robolectric.buildActivity(FAQWebViewsActivity.class, intent).setup().get();
        return page(activity, R.id.faq_webview);
    }

    @Test
    public void everyTopicLoadsItsPageInTheStoredLanguage() throws IOException {
        // Only languages 0 and 1 are covered. Language 1 expects the "_fr" page and 0 the plain
        // page.
        for (int language = 0; language <= 1; language++) {
            SPUtils.setKeyAppIsLanguage(RuntimeEnvironment.getApplication(), language);
            for (int type = 0; type < TOPICS.length; type++) {
                assertEquals("web_faq_" + TOPICS[type] + (language == 1 ? "_fr.html" : ".html"), load(type));
            }
        }
    }
}
