// Stand-in for Google Play billing's Purchase (a billing service, not rebuilt here).
package com.google.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google's sample Purchase also takes an item type and parses the SKU and token.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final int purchaseState;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.purchaseState = new JSONObject(originalJson).optInt("purchaseState");
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
