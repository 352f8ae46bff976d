package com.alvonor.talkabout.ui.setup;

import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.idAt;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static com.alvonor.talkabout.ui.setup.SetupSteps.next;
import static com.alvonor.talkabout.ui.setup.SetupSteps.phoneReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoAccountActivityTest {
    /**
     * Message type held in byte 0 of a radio message.
     */
    private static final int ONLINE_NOTICE = 11;

    @Test
    public void loginStoresTheIdAndAnnouncesIt() throws Exception {
        phoneReady();
        TaApplication app = (TaApplication) RuntimeEnvironment.getApplication();
        RadioStandIn radio = new RadioStandIn(app);
        connect(app);

        Robolectric.buildActivity(Setup6Activity.class).setup().get().findViewById(R.id.bt_no_account).performClick();
        NoAccountActivity noAccount = next(NoAccountActivity.class);
        String id = ((TextView) noAccount.findViewById(R.id.tv_id_num)).getText().toString();
        // 14 digits starting with 9. The largest, 99999999999999, is below 2^48 (281474976710655),
        // so it fits the 6-byte id field.
        assertTrue(id, id.matches("9[0-9]{13}"));
        ((EditText) noAccount.findViewById(R.id.et_name)).setText("Bob");
        noAccount.findViewById(R.id.bt_login).performClick();

        next(TipsActivity.class);
        assertEquals(Long.parseLong(id), SPUtils.getKeyUserId(app));
        assertEquals("Bob", SPUtils.getKeyUserName(app));
        assertFalse(SPUtils.getKeyNeedShowSetup(app));
        // the online notice names its sender in bytes 5-10 of the message
        waitFor(() -> radio.getMessages().stream().anyMatch(m -> m[0] == ONLINE_NOTICE
                && idAt(m, 5) == Long.parseLong(id)));
    }

    @Test
    public void registerReturnsToThePhoneStep() {
        Setup6Activity step6 = Robolectric.buildActivity(Setup6Activity.class).setup().get();
        step6.findViewById(R.id.bt_no_account).performClick();
        NoAccountActivity noAccount = next(NoAccountActivity.class);
        noAccount.findViewById(R.id.bt_register).performClick();

        // Register only closes this screen, leaving step 6 underneath to handle phone
        // registration.
        assertTrue(noAccount.isFinishing());
        assertFalse(step6.isFinishing());
    }
}
