// Stand-in for the AppsFlyer SDK (an ad service, not rebuilt here): it logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static String key;
	private static String currency;

	public static void setAppsFlyerKey(String devKey) {
		key = devKey;
	}

	public static void setCurrencyCode(String currencyCode) {
		currency = currencyCode;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking " + key + " " + currency);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + key + " " + eventName + " " + eventValue);
	}
}
