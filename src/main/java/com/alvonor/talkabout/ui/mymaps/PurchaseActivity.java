package com.alvonor.talkabout.ui.mymaps;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.billing.IabHelper;
import com.alvonor.talkabout.utils.billing.IabResult;
import com.alvonor.talkabout.utils.billing.Inventory;
import com.alvonor.talkabout.utils.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display the Google purchase interface
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mDarkHeadIv;
    private ImageView mDarkStatusIv;
    private ImageView mDarkTrolley;

    private ImageView mLightHeadIv;
    private ImageView mLightStatusIv;
    private ImageView mLightTrolley;

    private IabHelper mIabHelper;                           // Google purchase object
    private int mMapStyleStatus;                            // Map style status code
    private boolean iap_is_ok = false;                      // Whether Google purchases are supported
    private static String mDarkPurchaseId = "android.test.purchased"; // night mode item id
    private static String mLightPurchaseId = "android.test.purchased";// day mode item id

    // request code for the purchase flow
    private static final int RC_REQUEST = 1001;
    // debug log tag
    private static final String TAG = "PurchaseActivity";
    private static final String base64EncodedPublickey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // developer payload sent with every purchase request
    private static final String DEVELOPER_PAYLOAD = "Test123";

    //Purchases that have been withdrawn
    private static String mRefundedTestPurchaseId = "android.test.refunded";

    //Purchase not available (no product id added in background)
    private static String mUnavailableTestPurchasedId = "android.test.item_unavailable";

    //Purchase has been canceled
    private static String mCancelTestPurchaseId = "android.test.canceled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // initView must run before initBilling. The inventory callback calls updatePurchaseUI,
        // which dereferences the views found in initView.
        initView();
        initBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposal is wrapped so that an exception cannot stop the helper from being nulled. The
        // null is the signal the listeners check.
        if (mIabHelper != null) try {
            mIabHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIabHelper = null;
    }

    /**
     * Initialize the view
     */
    private void initView() {

        ImageView backIv = (ImageView) findViewById(R.id.iv_back);

        mDarkHeadIv = (ImageView) findViewById(R.id.iv_dark_left);
        mDarkStatusIv = (ImageView) findViewById(R.id.iv_dark_right);
        mDarkTrolley = (ImageView) findViewById(R.id.iv_dark_trolley);

        mLightHeadIv = (ImageView) findViewById(R.id.iv_light_left);
        mLightStatusIv = (ImageView) findViewById(R.id.iv_light_right);
        mLightTrolley = (ImageView) findViewById(R.id.iv_light_trolley);

        // This needs every view field assigned above, or it throws a NullPointerException.
        updatePurchaseUI();//Update the UI according to the purchase

        backIv.setOnClickListener(this);
        mDarkTrolley.setOnClickListener(this);
        mLightTrolley.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();//returned to the last page
                break;
            case R.id.iv_dark_trolley:
                toBuyGooglepay(mDarkPurchaseId);
                break;
            case R.id.iv_light_trolley:
                toBuyGooglepay(mLightPurchaseId);
                break;
        }
    }

    // listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "on query inventory finished.");
            // A null helper means onDestroy has already run. Late callbacks then return before
            // touching views or preferences.
            if (mIabHelper == null) return;

            if (result.isFailure()) {
                Log.i(TAG, "on query inventory failed: " + result);
                return;
            }

            Log.i(TAG, "on query inventory success.");

            // Start from the stored flags so that the new bits are added to the styles already
            // bought.
            int status = SPUtils.getKeyMapTypesStatus(PurchaseActivity.this);
            boolean owned = false;

            // Dark buy
            Purchase darkPurchase = inventory.getPurchase(mDarkPurchaseId);
            if (darkPurchase != null && verifyDeveloperPayload(darkPurchase)) {
                Log.i(TAG, "onQueryInventoryFinished: " + darkPurchase.toString());
                // Bit 1 marks the dark style as owned. It is ORed into the stored value, so a
                // light flag already saved is kept.
                status |= 1;
                owned = true;
            }

            // Light buy
            Purchase lightPurchase = inventory.getPurchase(mLightPurchaseId);
            if (lightPurchase != null && verifyDeveloperPayload(lightPurchase)) {
                Log.i(TAG, "onQueryInventoryFinished: " + lightPurchase.toString());
                // 0x10 (16) marks the light style. With dark already stored, 1 | 0x10 = 17,
                // meaning both are owned.
                status |= 0x10;
                owned = true;
            }

            // The stored value is written only when something is owned, and bits are only ever
            // ORed in. A query never clears a flag that was saved earlier.
            if (owned) {
                SPUtils.setKeyMapTypesStatus(PurchaseActivity.this, status);
                updatePurchaseUI();
            }

            Log.i(TAG, "Query finished.");
        }
    };

    // Listener that is called when we finish a purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mIabHelper == null) return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                // 7: item already owned, so refresh the owned items from Google Play
                if (result.getResponse() == 7) {
                    try {
                        mIabHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // A purchase whose payload differs from DEVELOPER_PAYLOAD is rejected before any flag
            // is written.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.i(TAG, "pay finish.");
            Log.i(TAG, "purchase:" + purchase.getSku());

            // An SKU that matches neither id leaves the stored flags unchanged.
            int status = SPUtils.getKeyMapTypesStatus(PurchaseActivity.this);
            if (purchase.getSku().equals(mDarkPurchaseId)) {
                SPUtils.setKeyMapTypesStatus(PurchaseActivity.this, status |= 1);
            } else if (purchase.getSku().equals(mLightPurchaseId)) {
                SPUtils.setKeyMapTypesStatus(PurchaseActivity.this, status |= 0x10);
            }

            updatePurchaseUI();//Re-refresh the interface
        }
    };

    /**
     * Update the UI when the purchase is complete
     */
    private void updatePurchaseUI() {
        //0：none	 1：dark 	16：light  17：dark + light
        mMapStyleStatus = SPUtils.getKeyMapTypesStatus(this);

        // Zero means nothing is owned, so both rows show the grey icon and the trolley.
        if (mMapStyleStatus == 0) {
            mDarkHeadIv.setImageResource(R.mipmap.my_map_offline_maps_grey);
            mDarkStatusIv.setVisibility(View.GONE);
            mDarkTrolley.setVisibility(View.VISIBLE);

            mLightHeadIv.setImageResource(R.mipmap.my_map_offline_maps_grey);
            mLightStatusIv.setVisibility(View.GONE);
            mLightTrolley.setVisibility(View.VISIBLE);
        } else {
            // Only the rows whose bit is set are switched to the owned look. A row without its bit
            // keeps whatever state its views already have.
            if ((mMapStyleStatus & 1) == 1) {
                mDarkHeadIv.setImageResource(R.mipmap.my_map_offline_maps);
                mDarkStatusIv.setVisibility(View.VISIBLE);
                mDarkTrolley.setVisibility(View.GONE);
            }
            // Masking with 0x10 leaves either 0 or 16, so comparing with 16 tests the light bit
            // alone.
            if ((mMapStyleStatus & 0x10) == 16) {
                mLightHeadIv.setImageResource(R.mipmap.my_map_offline_maps);
                mLightStatusIv.setVisibility(View.VISIBLE);
                mLightTrolley.setVisibility(View.GONE);
            }
        }
    }

    //Initialize payment
    private void initBilling() {
        // The helper is created here and released in onDestroy.
        mIabHelper = new IabHelper(this, base64EncodedPublickey);

        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(true);

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "onIabSetupFinished.");
                if (!result.isSuccess()) {
                    // Oh not, there was some problem.
                    Log.i(TAG, "Problem setting up in-app billing: init fail." + result);
                    return;
                }
                iap_is_ok = true;

                // Have we been disposed of in the meantime? If so, quit.
                if (mIabHelper == null) return;
                Log.i(TAG, "Google success.");

                if (iap_is_ok) {
                    try {
                        // Check the purchased items at each start so the purchase status is updated
                        mIabHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "Google Play init fail!");
                }
            }
        });
    }


    /**
     * Google Play payment
     */
    private void toBuyGooglepay(String productId) {
        Log.i(TAG, "start buy.");
        // Any exception from launching the flow shows a toast instead of crashing the activity.
        try {
            mIabHelper.launchPurchaseFlow(PurchaseActivity.this, productId, RC_REQUEST, mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
        } catch (Exception e) {
            Toast.makeText(PurchaseActivity.this, "can't finish pay", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Developer payload check; accepts only purchases carrying the payload sent with the request
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null purchase fails the check. Calling equals on the constant also handles a null
        // payload.
        if (p == null) return false;
        return DEVELOPER_PAYLOAD.equals(p.getDeveloperPayload());
    }

    // Called when consumption of an item finishes
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase itemInfo, IabResult result) {
            // Consumption results are only logged. The stored style flags are not touched here.
            Log.i(TAG, "consume finished,  " + itemInfo + ", result: " + result);
            if (mIabHelper == null) return;
            if (result.isSuccess()) {
                Log.i(TAG, "consume success.");
            } else {
                complain("Error while consuming: " + result);
            }

        }
    };

    /**
     * This only logs. The user sees no message for these errors.
     */
    void complain(String message) {
        Log.i(TAG, "**** Map type Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.i(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /*
     * This is automatically called after the user has completed the Google Play payment process
     * to handle the information returned, i.e. the result-handling section of the in-app payment process.
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After onDestroy there is no helper to hand the result to.
        if (mIabHelper == null) return;

        // Pass the result information to the IabHelper object and wait for it to finish its remaining work.
        try {
            // handleActivityResult gets the result first, and its exceptions are caught. The
            // direct read below therefore runs even when the helper handles the result or throws.
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.i(TAG, "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also read the purchase result directly from the returned data
        if (requestCode == RC_REQUEST) {
            if (data == null) return;
            // The response code defaults to 0 when the extra is absent.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.i(TAG, "responseCode: " + responseCode);
            Log.i(TAG, "purchaseData:" + purchaseData);
            Log.i(TAG, "dataSignature:" + dataSignature);

            // Here the product id is only parsed and printed. Stored flags change only through
            // mPurchaseFinishedListener.
            if (resultCode == RESULT_OK) {

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    System.out.println("You have bought the " + sku + ". Excellent choice,adventurer!");

                }
                catch (JSONException e) {
                    Log.i("MyLog1", "Failed to parse purchase data.");
                    System.out.println("Failed to parse purchase data.");
                    e.printStackTrace();

                }
            }
        }

    }
}
