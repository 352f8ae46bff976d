package com.alvonor.talkabout.ui.mymaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.utils.SPUtils;
import com.android.vending.billing.BillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map-type bits are set only for an owned item whose developer payload is the app's. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * The item id the purchase is recorded under. Both tests that mark a purchase use it, so only
     * the payload differs between them.
     */
    private static final String SKU = "android.test.purchased";

    private PurchaseActivity start() {
        PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
        // Runs work posted to the main looper during setup, so what the activity found at launch
        // is applied before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyingFromTheStandInLeavesTheStylesLocked() {
        PurchaseActivity activity = start();
        // With nothing owned, both trolleys are clicked. The bits must stay 0 and the dark trolley
        // must stay shown.
        activity.findViewById(R.id.iv_dark_trolley).performClick();
        activity.findViewById(R.id.iv_light_trolley).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SPUtils.getKeyMapTypesStatus(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dark_trolley).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_dark_right).getVisibility());
    }

    @Test
    public void ownPurchaseWithTheAppsPayloadSetsItsBit() {
        // Recorded before launch, so the activity finds the item already owned when it starts.
        BillingStore.getInstance(RuntimeEnvironment.getApplication()).markBought(SKU, "Test123");
        PurchaseActivity activity = start();

        // Only bit 0 is checked. The views below tie this bit to the dark style.
        assertEquals(1, SPUtils.getKeyMapTypesStatus(activity) & 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dark_right).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_dark_trolley).getVisibility());
    }

    @Test
    public void purchaseWithAnotherPayloadIsRejected() {
        // The item is owned, but its payload is not the one the app accepts. The later click
        // checks that a buy attempt sets no bit either.
        BillingStore.getInstance(RuntimeEnvironment.getApplication()).markBought(SKU, "someone else");
        PurchaseActivity activity = start();
        activity.findViewById(R.id.iv_dark_trolley).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SPUtils.getKeyMapTypesStatus(activity));
    }
}
