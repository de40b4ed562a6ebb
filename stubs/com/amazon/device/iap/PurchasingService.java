// Stand-in for Amazon In-App Purchasing's PurchasingService (a billing service, not rebuilt here):
// it logs each request and returns a new RequestId; it completes no purchase.
package com.amazon.device.iap;

import android.util.Log;

import com.amazon.device.iap.model.RequestId;

import java.util.Set;

public final class PurchasingService {
	private static final String TAG = "PurchasingService";

	private static RequestId request(String what) {
		RequestId id = new RequestId();
		Log.i(TAG, what + " " + id);
		return id;
	}

	public static RequestId getUserData() {
		return request("getUserData");
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		return request("getPurchaseUpdates " + reset);
	}

	public static RequestId getProductData(Set<String> skus) {
		return request("getProductData " + skus);
	}

	public static RequestId purchase(String sku) {
		return request("purchase " + sku);
	}
}
