package com.alvonor.talkabout.ui.appsettings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.ui.welcome.WelcomeActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private AppSettingActivity start() {
        return Robolectric.buildActivity(AppSettingActivity.class).setup().get();
    }

    private static int iconOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shoutSwitchFlipsSettingAndIcon() {
        AppSettingActivity activity = start();
        // The shout setting starts on.
        assertEquals(R.mipmap.setting_turnon, iconOf(activity, R.id.iv_shout_switch));

        activity.findViewById(R.id.iv_shout_switch).performClick();

        // One click both stores the new value and swaps the icon.
        assertFalse(SPUtils.getKeyAppEnableShout(mApp));
        assertEquals(R.mipmap.setting_turnoff, iconOf(activity, R.id.iv_shout_switch));
    }

    @Test
    public void choosingFrenchStoresOneAndRestartsInFrench() {
        AppSettingActivity activity = start();
        // The app starts in English.
        assertEquals("App settings", activity.getString(R.string.activity_asetting_title));

        activity.findViewById(R.id.iv_language_switch).performClick();
        // The picker row has to be opened first.
        activity.findViewById(R.id.rl_french).performClick();

        // French is stored as 1.
        assertEquals(1, SPUtils.getKeyAppIsLanguage(mApp));
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        // Only created, which is enough to resolve strings in the new language.
        Activity next = Robolectric.buildActivity(WelcomeActivity.class, restart).create().get();
        assertEquals("Paramètres de l'application", next.getString(R.string.activity_asetting_title));
    }

    @Test
    public void choosingTheCurrentLanguageNeitherSavesNorRestarts() {
        AppSettingActivity activity = start();
        activity.findViewById(R.id.iv_language_switch).performClick();
        activity.findViewById(R.id.rl_english).performClick();

        // Choosing the current language writes nothing at all, not even the same value again.
        assertFalse(SPUtils.contains(mApp, "__key_app_language__", SPUtils.FILE_CONFIG_SP_NAME));
        // No restart either.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void metricIsStoredAsOne() {
        AppSettingActivity activity = start();
        activity.findViewById(R.id.iv_units_switch).performClick();
        activity.findViewById(R.id.rl_metric).performClick();

        // Metric is stored as 1 under this key.
        assertEquals(1, SPUtils.getKeyAppIsUnitesImprial(mApp));
        assertEquals(R.mipmap.radio_button_on_full, iconOf(activity, R.id.iv_unit_metric));
        assertEquals(R.mipmap.radio_button_off_full, iconOf(activity, R.id.iv_units_imperial));
        assertEquals("Metric", ((TextView) activity.findViewById(R.id.tv_hint_units)).getText().toString());
    }

    @Test
    public void rowsOpenAppDetailsAndLogOutAndLocationSectionStaysHidden() {
        AppSettingActivity activity = start();
        // Both location rows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_head_location).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loc_switch).getVisibility());

        activity.findViewById(R.id.rl_permissions).performClick();
        Intent details = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Opens the system details page of this app's own package.
        assertEquals(Uri.parse("package:com.alvonor.talkabout"), details.getData());

        activity.findViewById(R.id.rl_delete_account).performClick();
        assertEquals(DeleteAccountActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // Opening account deletion leaves the settings screen running.
        assertFalse(activity.isFinishing());
    }
}
