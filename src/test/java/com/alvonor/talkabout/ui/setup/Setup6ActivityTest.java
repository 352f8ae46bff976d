package com.alvonor.talkabout.ui.setup;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.CountryCodeAdapter;
import com.alvonor.talkabout.service.MessageServerStandIn;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.alvonor.talkabout.AppSteps.waitFor;
import static com.alvonor.talkabout.ui.setup.SetupSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Setup6ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh step 6.
     */
    private final Setup6Activity step6 = Robolectric.buildActivity(Setup6Activity.class).setup().get();

    private void register(String country, String phone, String name) {
        Spinner countrySp = step6.findViewById(R.id.sp_country_code);
        // No break after a match, so the last item with that country name is the one selected.
        for (int i = 0; i < countrySp.getCount(); i++) {
            if (((CountryCodeAdapter.CountryCodeItem) countrySp.getItemAtPosition(i)).getCountry().equals(country)) {
                countrySp.setSelection(i);
            }
        }
        ((EditText) step6.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) step6.findViewById(R.id.et_name)).setText(name);
        step6.findViewById(R.id.bt_register).performClick();
    }

    @Test
    public void registrationStoresTheUserAndOpensTips() throws Exception {
        // Started before register, so the request finds a server. It is stopped in finally, so a
        // failed wait does not leave it running.
        MessageServerStandIn server = new MessageServerStandIn(app);
        try {
            register("United Kingdom", "7700900123", "Ann");
            waitFor(step6::isFinishing);
        } finally {
            server.stop();
        }
        next(TipsActivity.class);
        // The stored id is the national number without the country code.
        assertEquals(7700900123L, SPUtils.getKeyUserId(app));
        assertEquals("Ann", SPUtils.getKeyUserName(app));
        assertEquals("7700900123", SPUtils.getKeyUserPhoneNumber(app));
        // The country code comes from the selected country, not from the typed number.
        assertEquals("+44", SPUtils.getKeyUserCountryCode(app));
        assertFalse(SPUtils.getKeyUserToken(app).isEmpty());
        assertFalse(SPUtils.getKeyNeedShowSetup(app));
        assertTrue(MethodUtil.isRegisteredByPhone(app));
    }

    @Test
    public void invalidNumberIsRefused() {
        // "77-00" is refused before any request. No server is needed, and no activity is started.
        register("United Kingdom", "77-00", "Ann");

        assertEquals(step6.getString(R.string.toast_phone_number_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MethodUtil.isRegisteredByPhone(app));
        assertTrue(SPUtils.getKeyNeedShowSetup(app));
    }

    @Test
    public void unreachableServerLeavesTheUserUnregistered() {
        // No server is running, so registration must fail. The failure toast arrives
        // asynchronously, hence the wait.
        register("United Kingdom", "7700900123", "Ann");

        waitFor(() -> step6.getString(R.string.toast_register_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step6.isFinishing());
        assertFalse(MethodUtil.isRegisteredByPhone(app));
    }
}
