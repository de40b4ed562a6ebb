/*
 * Starts BillingBridgeActivity for result when the chosen pay way is "google" and BridgeCode.sku
 * is non-null and non-empty; any other call does nothing.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.content.Intent;

import com.dorvafen.sdk.IThreePartPay;
import com.dorvafen.threepart.util.BridgeCode;

public class GooglePay implements IThreePartPay {

	private Activity activity;

	@Override
	public void onCallThreeParty(Activity activity, String payWay) {
		this.activity = activity;
		if (payWay.equals("google") && BridgeCode.sku != null
				&& !BridgeCode.sku.equals("")) {
			Intent intent = new Intent(this.activity,
					BillingBridgeActivity.class);
			this.activity.startActivityForResult(intent, 0);
		}
	}

}
