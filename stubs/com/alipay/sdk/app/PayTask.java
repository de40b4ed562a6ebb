// Stand-in for Alipay's PayTask (a billing service, not rebuilt here). It answers unpaid
// (6001, the user cancelled) unless a test's own call set paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		Log.i("PayTask", "pay " + payInfo);
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={user cancelled};result={}";
	}
}
