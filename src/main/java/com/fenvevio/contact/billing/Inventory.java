package com.fenvevio.contact.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items owned, in-app items and subscriptions, as queried from the
 * billing service.
 */
public class Inventory {
	/**
	 * Keyed by SKU, so a repeated SKU replaces the earlier purchase. Insertion order is kept for
	 * getAllPurchases.
	 */
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	@Override
	public String toString() {
		return "Inventory: " + mPurchaseMap.keySet();
	}
}
