package com.fenvevio.contact.util;

import android.content.Intent;
import android.util.Log;

import com.fenvevio.contact.WebViewActivity;
import com.fenvevio.contact.billing.IabHelper;
import com.fenvevio.contact.billing.IabResult;
import com.fenvevio.contact.billing.Inventory;
import com.fenvevio.contact.billing.Purchase;

import java.util.List;

/**
 * Wraps IabHelper for one WebViewActivity: setup starts at construction, an inventory query
 * follows, and results are forwarded to the activity.
 */
public class IAP {
    public interface InAppPurchaseListener {
        void onGotInventorySuccess(Inventory inventory);

        void onPurchaseSuccess(Purchase purchase);

        void onSubscribeSuccess(Purchase purchase);

        void onConsumeSuccess(Purchase purchase);

        void onError(String errorMessage);
    }

    private static final String TAG = "IAP";
    /**
     * Both purchase flows use this code, and the result only comes back through
     * handleActivityResult.
     */
    private static final int RC_REQUEST = 12345; // some arbitrary number to associate with purchase response
    private static final boolean DEBUG = true;
    private static IAP instance = null;

    private IabHelper mHelper;
    private WebViewActivity listener;

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // Failures go to onError and no inventory is delivered.
                listener.onError("Failed to query inventory: " + result.getMessage());
                return;
            }

            // We should verify the purchases here if we want
            List<Purchase> purchases = inventory.getAllPurchases();
            // Purchases failing verifyDeveloperPayload are erased from the inventory before it is
            // handed on.
            for (Purchase purchase : purchases) {
                if (!verifyDeveloperPayload(purchase)) {
                    // Some how payload was altered. Don't believe it. Instead pretend like purchase didn't happen in first place.
                    inventory.erasePurchase(purchase.getSku());
                }
            }

            Log.d(TAG, "Query inventory successful: " + inventory.toString());

            listener.onGotInventorySuccess(inventory);
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // Keep silent if user cancel the dialog.
                if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    listener.onError("Error purchasing: " + result.getMessage());
                }
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                listener.onError("Error purchasing: Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful: " + purchase.toString());

            // Subscriptions and one-time items go to separate callbacks, chosen by the purchase's
            // item type.
            if (IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                listener.onSubscribeSuccess(purchase);
            } else {
                listener.onPurchaseSuccess(purchase);
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful: " + purchase.toString());
                listener.onConsumeSuccess(purchase);
            } else {
                listener.onError("Error while consuming: " + result.getMessage());
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Setup begins at once; the inventory query is issued only after setup reports success.
     */
    private IAP(WebViewActivity context, String key) {
        listener = context;
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, key);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(DEBUG);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // There was a problem setting up billing.
                    listener.onError("Problem setting up in-app billing: " + result.getMessage());
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Only the first call builds the instance. Later calls ignore their context and key and return
     * it unchanged until destroy clears it.
     */
    public static IAP getInstance(WebViewActivity context, String key) {
        if (instance == null) {
            instance = new IAP(context, key);
        }
        return instance;
    }

    /**
     * After this, mHelper is null, so pending callbacks return early. purchase, subscribe, consume
     * and handleActivityResult must not be called on this object any more.
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public void purchase(String sku, String developerPayload) {
        // The activity passed at construction hosts the purchase flow.
        mHelper.launchPurchaseFlow(listener, sku, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
    }

    public void subscribe(String sku, String developerPayload) {
        mHelper.launchPurchaseFlow(listener, sku, IabHelper.ITEM_TYPE_SUBS, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
    }

    /**
     * The result arrives in mConsumeFinishedListener, which reports success or failure to the
     * activity.
     */
    public void consume(Purchase purchase) {
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private boolean verifyDeveloperPayload(Purchase purchase) {
        return true;
    }
}
