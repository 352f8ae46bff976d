package com.alvonor.talkabout.ui.about;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Clicks a row of the About menu and starts the screen it asks for. */
    private Activity open(int rowId, Class<? extends Activity> expected) {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the next
        // start.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the intent the row sent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The asset page the screen's web view loaded; fails when the app holds no such page. */
    public static String page(Activity activity, int webViewId) throws IOException {
        String url = shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
        // Strips the asset URL prefix to get the path. open throws IOException when the app holds
        // no such asset.
        try (InputStream in = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // The \A delimiter makes the whole file a single token.
            assertTrue(url, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<body>"));
        }
        // Name relative to htmls/, e.g. "web_terms.html".
        return url.replace("file:///android_asset/htmls/", "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutOpensEachOfItsScreens() throws IOException {
        // Set before the screen opens, since the screen reads the install time when it is set up.
        PackageInfo info = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        Calendar installed = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so the instant is exactly the set
        // minute in the default time zone.
        installed.clear();
        installed.set(2024, Calendar.MARCH, 15, 12, 0);
        info.firstInstallTime = installed.getTimeInMillis();
        Activity appInfo = open(R.id.rl_app_info, AppInfoActivity.class);
        assertEquals("Version: 1.0 1", text(appInfo, R.id.tv_version));
        assertEquals("Installed on: 03/15/2024", text(appInfo, R.id.tv_install));

        Activity terms = open(R.id.rl_terms, TermsActivity.class);
        assertEquals("web_terms.html", page(terms, R.id.terms_webview));
        Activity privacy = open(R.id.rl_privacy_policy, PrivacyPolicyActivity.class);
        assertEquals("web_privacy.html", page(privacy, R.id.privacy_webview));

        Activity trademarks = open(R.id.rl_trademarks, TrademarksActivity.class);
        trademarks.findViewById(R.id.iv_back).performClick();
        assertTrue(trademarks.isFinishing());
    }

    @Test
    public void termsAndPrivacyLoadTheFrenchPagesWhenTheLanguageIsOne() throws IOException {
        // Stored before the screens are built, since they choose the page when set up.
        SPUtils.setKeyAppIsLanguage(mApp, 1);
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("web_terms_fr.html", page(terms, R.id.terms_webview));
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("web_privacy_fr.html", page(privacy, R.id.privacy_webview));
    }
}
