// Stand-in for the store's in-app billing service on the phone, which IabHelper talks to: it is not
// rebuilt. It keeps in this process's memory the items this app owns, each with the developer
// payload it was bought with (a new application owns none). It takes no payment, so a purchase made
// through it ends unpaid; only a test's own call to markBought makes an item owned.
package com.android.vending.billing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BillingStore {

    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static BillingStore mInstance;

    private final Context mContext;
    private final Map<String, String> mOwnedItems = new HashMap<>();

    private BillingStore(Context context) {
        mContext = context;
    }

    public static synchronized BillingStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new BillingStore(appContext);
        }
        return mInstance;
    }

    /** The owned items: each sku with the developer payload it was bought with. */
    public synchronized Map<String, String> getPurchases() {
        return new HashMap<>(mOwnedItems);
    }

    /** Nobody pays here, so the purchase ends as cancelled by the buyer, unless the item is owned. */
    public synchronized int buy(String sku) {
        // Nothing is paid here, so every purchase of an unowned item ends as RESULT_USER_CANCELED.
        return mOwnedItems.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED;
    }

    /** For tests only: the item becomes owned, bought with the given developer payload. */
    public synchronized void markBought(String sku, String developerPayload) {
        mOwnedItems.put(sku, developerPayload);
    }
}
