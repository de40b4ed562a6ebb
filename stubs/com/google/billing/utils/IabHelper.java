// Stand-in for Google Play billing's IabHelper (a billing service, not rebuilt here): setup succeeds,
// a purchase flow answers unpaid (the user cancelled) unless a test's own call set sells, and consume succeeds.
package com.google.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Google's helper binds to Play billing and answers later, but here each listener runs at once on
 * the caller's thread and the key goes unused.
 */
public class IabHelper {
	public static boolean sells = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!sells) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA." + UUID.randomUUID());
			json.put("packageName", act.getPackageName());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", extraData);
			json.put("purchaseToken", UUID.randomUUID().toString());
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(json.toString(), ""));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Bad response"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume"));
	}

	/**
	 * Always false, while Google's helper claims its own request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
