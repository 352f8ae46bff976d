package com.alvonor.talkabout.ui.welcome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.ui.setup.Setup1Activity;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunRouteTest {

    /**
     * Consumes the next started intent and returns it, so the test can build that screen from it.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void leavingOrPausingTheSplashGivesNoExtraJump() {
        // The splash is left before its delay ends; three seconds of idling must then start
        // nothing, so leaving drops the pending jump.
        Activity left = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left).getNextStartedActivity());

        ActivityController<WelcomeActivity> paused = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A pause and resume one second in must not schedule a second jump: after three more
        // seconds there is exactly one brand start and nothing after it.
        paused.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(paused.get(), BrandActivity.class);
        assertNull(shadowOf(paused.get()).getNextStartedActivity());
    }

    @Test
    public void freshInstallGoesFromTheLauncherThroughBrandAndTermsToSetup() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Nothing has started after 1 s but brand has after 2 s, so the splash delay lies between
        // one and two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent brandIntent = next(welcome, BrandActivity.class);

        Activity brand = Robolectric.buildActivity(BrandActivity.class, brandIntent).setup().get();
        brand.findViewById(R.id.bt_start).performClick();
        Intent termsIntent = next(brand, TermsPrivacyPolicyActivity.class);

        Activity terms = Robolectric.buildActivity(TermsPrivacyPolicyActivity.class, termsIntent).setup().get();
        Button agree = terms.findViewById(R.id.bt_agreeall);
        // The agree button stays off until the terms have been scrolled to the end; scrolling 1000
        // px past the view height reaches the end whatever the page height is.
        assertFalse(agree.isEnabled());
        ScrollWebView page = terms.findViewById(R.id.wv_terms_privacy);
        page.scrollTo(0, page.getHeight() + 1000);
        assertTrue(agree.isEnabled());
        agree.performClick();
        next(terms, Setup1Activity.class);
        // Agreeing clears the policy flag, so the terms are not shown on the next start.
        assertFalse(SPUtils.getKeyNeedShowPolicy(terms));
        assertTrue(terms.isFinishing());
    }
}
