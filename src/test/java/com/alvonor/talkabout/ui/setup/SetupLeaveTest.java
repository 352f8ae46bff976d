package com.alvonor.talkabout.ui.setup;

import android.app.Activity;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.ui.welcome.BrandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alvonor.talkabout.ui.setup.SetupSteps.confirmDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupLeaveTest {

    @Test
    public void leaveConfirmedClosesEveryScreen() {
        // The brand screen is opened first and left open, so the test can show that confirming the
        // leave closes it as well as the current step.
        Activity brand = Robolectric.buildActivity(BrandActivity.class).setup().get();
        Activity step1 = Robolectric.buildActivity(Setup1Activity.class).setup().get();

        step1.findViewById(R.id.bt_leave).performClick();
        // Tapping leave only opens the confirm dialog; the step must stay open until that dialog
        // is confirmed.
        assertFalse(step1.isFinishing());
        confirmDialog();

        assertTrue(step1.isFinishing());
        assertTrue(brand.isFinishing());
    }
}
