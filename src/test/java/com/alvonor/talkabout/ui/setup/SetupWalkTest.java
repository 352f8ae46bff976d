package com.alvonor.talkabout.ui.setup;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.service.MessageServerStandIn;
import com.alvonor.talkabout.ui.welcome.BrandActivity;
import com.alvonor.talkabout.ui.welcome.TermsPrivacyPolicyActivity;
import com.alvonor.talkabout.ui.welcome.WelcomeActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.alvonor.talkabout.AppSteps.waitFor;
import static com.alvonor.talkabout.ui.setup.SetupSteps.next;
import static com.alvonor.talkabout.ui.setup.SetupSteps.phoneReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupWalkTest {

    @Test
    public void walkFromLauncherToTips() throws Exception {
        phoneReady();
        TaApplication app = (TaApplication) RuntimeEnvironment.getApplication();
        RadioStandIn radio = new RadioStandIn(app);
        MessageServerStandIn server = new MessageServerStandIn(app);
        try {
            // The walk starts from the launcher intent, so it begins on the same screen a user
            // does.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
            // The welcome screen opens the next screen only after a delay, so the test waits until
            // that screen has been requested.
            waitFor(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
            next(BrandActivity.class).findViewById(R.id.bt_start).performClick();
            TermsPrivacyPolicyActivity terms = next(TermsPrivacyPolicyActivity.class);
            // The agree button stays disabled until the terms page has been scrolled.
            terms.findViewById(R.id.wv_terms_privacy).scrollTo(0, 1000);
            terms.findViewById(R.id.bt_agreeall).performClick();
            next(Setup1Activity.class).findViewById(R.id.bt_next).performClick();
            next(Setup2Activity.class).findViewById(R.id.bt_next).performClick();
            next(Setup3Activity.class).findViewById(R.id.bt_pair).performClick();

            Setup4Activity step4 = next(Setup4Activity.class);
            // The radio is made to appear only once step 4 is open, so it turns up in the scan
            // that screen runs.
            radio.appearInScan();
            waitFor(step4::isFinishing);
            assertEquals(RadioStandIn.ADDRESS, SPUtils.getKeyBleDeviceAddress(app));
            assertEquals(2, app.getConnectStatus());

            Setup5Activity step5 = next(Setup5Activity.class);
            step5.findViewById(R.id.tv_test).performClick();
            // The test tap has gone through only when the radio has received this frame.
            waitFor(() -> radio.getWrites().stream().anyMatch(w -> Arrays.equals(RadioStandIn.frame(0xB7), w)));
            step5.findViewById(R.id.bt_next).performClick();

            Setup6Activity step6 = next(Setup6Activity.class);
            ((EditText) step6.findViewById(R.id.et_phone)).setText("5550123");
            ((EditText) step6.findViewById(R.id.et_name)).setText("Ann");
            step6.findViewById(R.id.bt_register).performClick();
            waitFor(step6::isFinishing);
            next(TipsActivity.class);
            // Finishing registration clears the flag, so setup is not shown again.
            assertFalse(SPUtils.getKeyNeedShowSetup(app));
        } finally {
            server.stop();
        }
    }
}
