package com.fenvevio.contact.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought in the app, as the billing service describes it in its
 * purchase data (JSON).
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// Throws JSONException when productId or purchaseToken is missing. The text is kept
		// unchanged, so the page receives exactly what the service sent.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
