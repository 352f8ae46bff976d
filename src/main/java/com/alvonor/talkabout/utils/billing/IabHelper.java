package com.alvonor.talkabout.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingStore;

import java.util.Map;

/**
 * Talks to the store's in-app billing service: setup, the items owned and the purchase flow. The
 * service answers within this process; its answers reach the listeners later on the main thread.
 * One asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BillingStore mService;
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * The key would check the store's signature on each purchase; the service this build talks to
     * signs nothing, so a purchase is accepted only by the caller's developer payload check.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = BillingStore.getInstance(mContext);
        mHandler.post(() -> {
            if (!mDisposed) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        for (Map.Entry<String, String> item : mService.getPurchases().entrySet()) {
            inventory.addPurchase(new Purchase(item.getKey(), item.getValue()));
        }
        mHandler.post(() -> {
            flagEndAsync();
            if (!mDisposed) {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The service answers at once, so no purchase screen is started and requestCode is not used.
     * Only an answer of OK carries a purchase, with the developer payload sent here.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        final int response = mService.buy(sku);
        mHandler.post(() -> {
            flagEndAsync();
            if (!mDisposed) {
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku),
                        response == BILLING_RESPONSE_RESULT_OK ? new Purchase(sku, extraData) : null);
            }
        });
    }

    /** No purchase screen is ever started (see launchPurchaseFlow), so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Answers still on their way are dropped. */
    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mService = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
