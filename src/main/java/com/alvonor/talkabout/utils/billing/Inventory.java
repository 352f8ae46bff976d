package com.alvonor.talkabout.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned, as read from the store's in-app billing service, by sku.
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Null when the item is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
