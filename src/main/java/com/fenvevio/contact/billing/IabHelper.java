/*
 * Wraps the billing service's AIDL interface for setup, inventory queries, purchases and
 * consumption. startSetup must run first: it binds the service and, once connected, stores it in
 * mService, which every other call uses. Inventory queries and consumption make their remote calls
 * in AsyncTasks. A purchase starts the service's buy intent from an activity and keeps the request
 * code, item type and listener until handleActivityResult reads the result. Negative IABHELPER
 * codes are the helper's own failures, the other codes come from the service, and getResponseDesc
 * turns either kind into text.
 */
package com.fenvevio.contact.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3), which it binds
 * by its bind intent. The asynchronous calls report to their listeners on
 * the main thread.
 */
public class IabHelper {
	/**
	 * Codes the service returns under RESPONSE_CODE; in this class only 0 is treated as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Codes the helper gives for local failures, kept negative and apart from the service's codes
	 * above.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item types sent to the service and stored in each Purchase, which is how subscriptions are
	 * told apart from in-app items.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	private static final String TAG = "IabHelper";
	/**
	 * The billing API version sent with every service call.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mDebugLog = false;

	/**
	 * State kept between launchPurchaseFlow and handleActivityResult. Only one purchase can be
	 * pending, because a new launch overwrites all three fields.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is the app's public key from Play; purchase signatures are not
	 * checked here (IAP verifies the developer payload).
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the binding made through it does not hold on to the
		// activity that created the helper.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Support is checked only for in-app items, so a result of 0 here does not by
					// itself show that subscriptions are available.
					int response = mService.isBillingSupported(API_VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, null));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// With BIND_AUTO_CREATE the system may reconnect later; that stores the new binder
				// and calls the setup listener again.
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// The connection is kept only if binding started, so dispose unbinds only what was bound.
		// If binding fails, the listener is told at once with code 3.
		if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			mServiceConn = connection;
		else
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		// Clearing the listener makes a later handleActivityResult for a pending purchase return
		// false.
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new AsyncTask<Void, Void, IabResult>() {
			// Created along with the task and filled in the background, so onPostExecute hands the
			// listener the same object, whether complete or partial.
			private final Inventory inventory = new Inventory();

			@Override
			protected IabResult doInBackground(Void... params) {
				try {
					// Subscriptions are queried only after the in-app query succeeds, and the
					// first failing code is the one returned. The inventory can therefore still
					// hold the in-app items when the subscription query fails.
					int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK)
						response = queryPurchases(inventory, ITEM_TYPE_SUBS);
					return new IabResult(response, null);
				} catch (RemoteException e) {
					return new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					return new IabResult(IABHELPER_BAD_RESPONSE,
							"Error parsing JSON response while refreshing inventory.");
				}
			}

			@Override
			protected void onPostExecute(IabResult result) {
				listener.onQueryInventoryFinished(result, inventory);
			}
		}.execute();
	}

	private int queryPurchases(Inventory inventory, String itemType)
			throws RemoteException, JSONException {
		// The last argument is the continuation token, passed as null.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response == BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			// Each JSON string becomes a Purchase tagged with the queried type; a JSONException
			// from any one string ends the whole query with -1002.
			for (String json : data)
				inventory.addPurchase(new Purchase(itemType, json));
		}
		return response;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Without an item type, the flow buys an in-app item.
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			// extraData goes to the service as the developer payload and comes back inside the
			// purchase JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
					sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refusal such as item already owned (7) reaches the listener with that code and no
			// purchase, and no pending state is stored.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, null), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The state is stored before the intent starts, so handleActivityResult can match the
			// result to this request.
			mRequestCode = requestCode;
			mPurchasingItemType = itemType;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Reads the purchase from the result of the buy intent; false for another request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one arriving after dispose or after an earlier
		// result, is left to the caller's own handling.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it is called, so each pending purchase is reported at
		// most once.
		mPurchaseListener = null;

		int response = data == null ? IABHELPER_BAD_RESPONSE
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		logDebug("Purchase result: " + resultCode + ", response: " + getResponseDesc(response));

		// The activity result code is checked before the service code, so a cancelled screen
		// reports -1005 whatever the intent carried.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// OK with no purchase data is reported as -1002; any other service code is passed on
			// unchanged.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item."), null);
		} else {
			try {
				// The type stored at launch tags the purchase, so a subscription comes back with
				// the subs type.
				Purchase purchase = new Purchase(mPurchasingItemType, purchaseData);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data."), null);
			}
		}
		// Returns true for every matched request, failures included, because the listener has
		// already been told.
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new AsyncTask<Void, Void, IabResult>() {
			@Override
			protected IabResult doInBackground(Void... params) {
				try {
					// The purchase token, not the SKU, identifies what is consumed.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
							purchase.getToken());
					return new IabResult(response, null);
				} catch (RemoteException e) {
					return new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Remote exception while consuming " + purchase.getSku());
				}
			}

			@Override
			protected void onPostExecute(IabResult result) {
				// The listener gets the purchase even when consumption fails, so the caller knows
				// which one failed.
				listener.onConsumeFinished(purchase, result);
			}
		}.execute();
	}

	/**
	 * Gives text for both the service's codes and the helper's own. Any other code gives "Unknown
	 * response: " plus the number, so 2 becomes "Unknown response: 2".
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK:
			return "OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			return "User canceled";
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			return "Billing unavailable";
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
			return "Item unavailable";
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
			return "Invalid arguments provided to the API";
		case BILLING_RESPONSE_RESULT_ERROR:
			return "Fatal error during the API action";
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			return "Item already owned";
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
			return "Item not owned";
		case IABHELPER_REMOTE_EXCEPTION:
			return "Remote exception during the billing call";
		case IABHELPER_BAD_RESPONSE:
			return "Bad response from the billing service";
		case IABHELPER_SEND_INTENT_FAILED:
			return "Failed to send the buy intent";
		case IABHELPER_USER_CANCELLED:
			return "Purchase canceled by the user";
		case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
			return "Unknown purchase response";
		default:
			return "Unknown response: " + code;
		}
	}
}
