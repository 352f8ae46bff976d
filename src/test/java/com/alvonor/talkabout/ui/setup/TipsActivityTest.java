package com.alvonor.talkabout.ui.setup;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.ui.welcome.WelcomeActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    @Test
    public void leavingTheTipsOpensMainAndTheyDoNotComeBack() {
        // a user who finished setup
        SPUtils.setKeyNeedShowSetup(RuntimeEnvironment.getApplication(), false);
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        ViewPager pager = tips.findViewById(R.id.vp_tips);
        assertEquals(8, pager.getAdapter().getCount());
        // only the first page shows the web link
        assertTrue(pager.getChildCount() > 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            String line = ((TextView) page.findViewById(R.id.tv_tip_line)).getText().toString();
            // Pages are recognised by their text, since child order need not match page order.
            boolean first = line.equals(tips.getString(R.string.activity_tips_tip1));
            assertEquals(first ? View.VISIBLE : View.GONE, page.findViewById(R.id.tv_tip_web).getVisibility());
        }

        tips.findViewById(R.id.bt_tips_done).performClick();

        assertTrue(tips.isFinishing());
        assertFalse(SPUtils.getKeyNeedShowTips(tips));
        // This consumes the main-screen intent, so the peek below sees only what the new welcome
        // screen starts.
        assertEquals(MainActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());

        // the next start goes straight to the main screen
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Started screens are recorded for the whole app, so the tips screen's shadow also sees
        // the start made by the new welcome screen.
        waitFor(() -> shadowOf(tips).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }
}
