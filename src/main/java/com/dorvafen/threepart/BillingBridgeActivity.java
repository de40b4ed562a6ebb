/*
 * Runs a Google Play in-app purchase for the SKU held in BridgeCode inside a bare, title-less
 * activity. onCreate starts IabHelper setup, and on success a handler message launches the
 * purchase flow, whose result comes back through onActivityResult to the helper. A successful
 * purchase is consumed unless BridgeCode.isControlled is set, and a successful consumption sends
 * the purchase JSON, signature and BridgeCode.payMap entries to ServiceUtil before a finish
 * broadcast. Failure paths toast or simply finish the activity, and onDestroy disposes the helper.
 */
package com.dorvafen.threepart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.billing.utils.IabHelper;
import com.google.billing.utils.IabResult;
import com.google.billing.utils.Purchase;
import com.dorvafen.backend.PollingService;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BillingBridgeActivity extends Activity {

	// Debug tag, for logging
	private static final String TAG = "BillingBridgeActivity";

	// The helper object
	private IabHelper mHelper;

	/**
	 * Created on the main thread as a field initializer, so message 1 from the setup callback runs
	 * launchPurchaseFlow on the main looper with BridgeCode.sku, RC_REQUEST and
	 * BridgeCode.extraData.
	 */
	Handler iapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Billing set up: start the purchase flow
				Log.e("BridgeCode.sku", BridgeCode.sku + ","+RC_REQUEST+","+BridgeCode.extraData);
				mHelper.launchPurchaseFlow(BillingBridgeActivity.this, BridgeCode.sku,
						RC_REQUEST, mPurchaseFinishedListener,BridgeCode.extraData);
				break;
			}
		}
	};

	/**
	 * Acts only on purchase state 0. It builds a map of the raw purchase JSON and signature, then
	 * copies every BridgeCode.payMap entry over it, so a payMap key named originalJson or
	 * signature replaces the purchase value. The map goes to ServiceUtil.putGoogleData with
	 * DorvaFen.context.
	 */
	public void dealPaySuccess(Purchase purchase) {
		String originalJson = "";
		String signature = "";
		Map<String, String> map;
		if (purchase.getPurchaseState() == 0) {
			originalJson = purchase.getOriginalJson();
			Log.e("originalJson++", originalJson + ",");
			Log.e("purchase00++", purchase + ",");
			signature = purchase.getSignature();
			Log.e("signature+++.", signature + ",");
			map = new HashMap<String, String>();
			map.put("originalJson", originalJson);
			map.put("signature", signature);
			Iterator iterator = BridgeCode.payMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String values = (String) BridgeCode.payMap.get(key);
				map.put(key, values);
			}
			Log.e("map+++.", map + ",");
			ServiceUtil.putGoogleData(DorvaFen.context, map);
		}
	}

	// Request code for the purchase flow
	private final int RC_REQUEST = 10001;
	// Called when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// Matched on the result text: an already-owned item, or any failure, closes the
			// activity without consuming or reporting.
			if (result.toString()
					.contains("Item Already Owned")) {
				finish();
			} else if (result.isFailure()) {
				finish();
			} else {
				Log.d(TAG, "Purchase successful.");
				// When isControlled is true the purchase is left unconsumed and the activity just
				// closes. Otherwise consumption starts and, on success, a toast shows the
				// MF_App_Info balance as read at this moment, in Chinese when the language code
				// ends with "zh".
				if (!BridgeCode.isControlled) {
					Log.e("BridgeCode.isControlled", BridgeCode.isControlled+",");
					mHelper.consumeAsync(purchase,
							mConsumeFinishedListener);
					Log.d(TAG, result.isSuccess() + ",");
					Log.d(TAG, purchase + ",");
					if (result.isSuccess()) {
						Log.d("PollingService.currentLanguage.endsWith()",PollingService.currentLanguage+",");
						if (PollingService.currentLanguage.endsWith("zh")) {
							Toast.makeText(
									BillingBridgeActivity.this,
									"成功充值"
											+ MF_App_Info.getInstance()
													.getMfBalance() + "魔豆",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									BillingBridgeActivity.this,
									"Successful Prepaid"
											+ MF_App_Info.getInstance()
													.getMfBalance() + "Mcoin",
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					finish();
				}

			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			Log.e("huyl", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// Only a successful consume reports the purchase, but the finish broadcast and
			// finish() happen whatever the result.
			if (result.isSuccess()) {
				dealPaySuccess(purchase);
			}
			PayActivity.sendOverBroadcast(BillingBridgeActivity.this);

			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BillingBridgeActivity", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// The helper passes a result it recognises to mPurchaseFinishedListener; the activity then
		// finishes in every case.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d("BillingBridgeActivity", "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		ll.setBackgroundDrawable(null);
		setContentView(ll);
		super.onCreate(savedInstanceState);
		mHelper = new IabHelper(this, "");
		mHelper.enableDebugLogging(false);
		// Setup completes asynchronously. The purchase starts only from the success callback, and
		// a failure shows a localized toast and closes the activity.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (result.isSuccess()) {
					Log.d(TAG, "Setup successful. Querying inventory.");
					iapHandler.sendEmptyMessage(1);
				} else {
					// Handle failure to set up In-app Billing...
					if (PollingService.currentLanguage.endsWith("zh")) {
						Toast.makeText(BillingBridgeActivity.this,
								"该手机不支持Google支付!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BillingBridgeActivity.this,
								"The phone does not support Google pay",
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released and dropped here; nothing else in this activity clears it.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
