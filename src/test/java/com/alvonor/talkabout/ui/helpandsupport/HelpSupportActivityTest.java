package com.alvonor.talkabout.ui.helpandsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.custom.NoUnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpSupportActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns the start this click caused and consumes it, so each call sees only its own click;
     * null if nothing started.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void helpOpensTheFaqTopicsAndTheContactInfo() {
        Activity help = Robolectric.buildActivity(HelpSupportActivity.class).setup().get();

        Intent faqIntent = click(help, R.id.rl_faq);
        assertEquals(FAQActivity.class.getName(), faqIntent.getComponent().getClassName());
        Activity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
        // The row at index i must send type i. This order matches TOPICS in
        // FAQWebViewsActivityTest.
        int[] rows = {R.id.rl_map_location, R.id.rl_messaging, R.id.rl_range_performance,
                R.id.rl_radio, R.id.rl_other, R.id.rl_video_tutorials};
        for (int type = 0; type < rows.length; type++) {
            Intent page = click(faq, rows[type]);
            assertEquals(FAQWebViewsActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(type, page.getIntExtra("type", -1));
        }

        // The help activity still takes clicks here because Robolectric never really moves away
        // from it.
        Intent contactIntent = click(help, R.id.rl_contact_info);
        // The contact screen is built from the exact intent the help screen sent.
        Activity contact = Robolectric.buildActivity(MotorolaContactInfoActivity.class, contactIntent).setup().get();
        Spanned info = (Spanned) ((TextView) contact.findViewById(R.id.tv_info)).getText();
        // At least one NoUnderlineSpan has to be in the info text.
        assertTrue(info.getSpans(0, info.length(), NoUnderlineSpan.class).length > 0);
    }
}
