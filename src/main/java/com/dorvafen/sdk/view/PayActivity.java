/*
 * Hosts the payment web page and exposes a JavaScript bridge named Dorvafen to it, then reloads a
 * completion page when a third-party payment finishes. The page calls onCallThreeParty with a bank
 * type, which is handed to the Google and Alipay handlers; those run their own flows, and AliPay
 * ends its flow by broadcasting the pay_over action. The receiver registered in onCreate catches
 * that broadcast and loads BridgeCode.threepart_payover_url. When the page reports a result
 * through onDorvafenPay, a successful code is tracked as a purchase and posted to
 * DorvaFen.mHandler.
 */
package com.dorvafen.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.threepart.AliPay;
import com.dorvafen.threepart.GooglePay;
import com.dorvafen.threepart.util.BridgeCode;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseWebActivity {

	String triCode = "";
	int verCode = -2;
	private String url;

	private PayOverReceiver mPayOverReceiver;

	/**
	 * Action string shared by sendOverBroadcast and PayOverReceiver; a sender must use this exact
	 * value for the page to reload.
	 */
	public static String THREE_PART_PAY_OVER = "pay_over";

	public Resources resource;

	public String pkgName;

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(THREE_PART_PAY_OVER);
		mPayOverReceiver = new PayOverReceiver();
		registerReceiver(mPayOverReceiver, intentFilter);
	}

	/**
	 * Called from payment handlers such as AliPay's worker thread once a payment attempt ends,
	 * whether it succeeded or not.
	 */
	public static void sendOverBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction(THREE_PART_PAY_OVER);
		context.sendBroadcast(intent);
	}

	/**
	 * Expects JSON with string fields code and errorMsg and a data object holding orderId. A
	 * missing key throws JSONException, which is only printed, so nothing is posted. Only code "0"
	 * triggers purchase tracking and the message that reaches DorvaFen.mHandler after 500 ms.
	 */
	public void dorvaFenPayTrigger(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			JSONObject data = jsonObject.getJSONObject("data");
			String orderId = data.getString("orderId");
			String errorMsg = jsonObject.getString("errorMsg");
			JSONObject jsobj = new JSONObject();
			jsobj.put("code", code);
			jsobj.put("eeroMsg", errorMsg);
			jsobj.put("orderId", orderId);
			// The price is read from the shared BridgeCode.payMap rather than from the JSON, so it
			// reflects whatever order was last stored there.
			String price = BridgeCode.payMap.get("dealPrice");
			if (code.equals("0") || code == "0") {
				String resultJson = jsobj.toString();
				AppsFlyerLib.sendTrackingWithEvent(context, "purchase", price);
				Log.e("price", price + ",");
				Message msg = new Message();
				msg.what = DorvaFen.DORVAFEN_PAY;
				msg.obj = resultJson;
				Log.d("onDorvafenPay json", resultJson + "");
				DorvaFen.mHandler.sendMessageDelayed(msg, 500);

				this.overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName),
						resource.getIdentifier("push_left_out", "anim", pkgName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// resource and pkgName are filled first because layout_id and the later animation lookups
		// resolve resource names through them.
		resource = getResources();
		pkgName = getPackageName();
		layout_id = resource.getIdentifier("mf_pay", "layout", pkgName);
		super.onCreate(savedInstanceState);
		addJavascript(new JsObject(), "Dorvafen");
		url = getIntent().getStringExtra("url");
		loadUrl(url);
		// The receiver is registered after the first load and removed in onDestroy, so the
		// completion reload only happens while this activity is alive.
		registerBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPayOverReceiver);
		super.onDestroy();
	}

	private class PayOverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(THREE_PART_PAY_OVER)) {
				loadUrl(BridgeCode.threepart_payover_url + "?devicetype=0");
			}
			Log.e("BridgeCode.threepart_payover_url", BridgeCode.threepart_payover_url);
		}

	}

	private class JsObject extends BaseJsObject {
		private JsObject() {
			super();
		}

		/**
		 * Both handlers are called with the same value; AliPay acts only when it equals "alipay".
		 */
		@JavascriptInterface
		public void onCallThreeParty(String bankTypeBack) {
			// 谷歌支付
			new GooglePay().onCallThreeParty(PayActivity.this, bankTypeBack);
			// 支付宝支付
			new AliPay().onCallThreeParty(PayActivity.this, bankTypeBack);
		}

		@JavascriptInterface
		public void onDorvafenPay(String json) {
			dorvaFenPayTrigger(json);
		}
	}

	/**
	 * Dismisses the progress dialog if it is showing, so it is not left attached to the window
	 * being finished.
	 */
	public void pay_close(View v) {
		if (mProgressBar.isShowing())
			mProgressBar.dismiss();
		finish();
	}

}
