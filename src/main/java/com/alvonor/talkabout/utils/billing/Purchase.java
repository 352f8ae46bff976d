package com.alvonor.talkabout.utils.billing;

/**
 * An owned item: its sku and the developer payload it was bought with.
 */
public class Purchase {
    private String mSku;
    private String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(sku:" + mSku + "):" + mDeveloperPayload;
    }
}
