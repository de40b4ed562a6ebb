/*
 * Validates an Amazon Appstore receipt and then reports the order to the SDK backend.
 * verifyReceipt stores the secret, user id and receipt id in static fields and starts a
 * ReceiptRequestThread, which reads those fields to build the verification URL. On a 200 reply the
 * body is passed to AmazonPurchase and, unless one is already marked running, an OrderCheckThread
 * posts the signed order to Config.AmaVer. Any other HTTP status goes straight to DorvaFen.iPay as
 * a code string. threadIsRun is the only state shared between the two worker threads besides the
 * request fields.
 */
package com.dorvafen.threepart;

import android.os.SystemClock;
import android.util.Log;

import com.google.billing.utils.EntityValue;
import com.dorvafen.backend.AmazonPurchase;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonVerify {
	static String developerSecret = "";
	static String userId = "";
	static String receiptId = "";
	static String responseStr = "";

	/**
	 * Set by OrderCheckThread while its loop runs; the 200 branch checks it before starting
	 * another poller.
	 */
	public static boolean threadIsRun = false;
	/**
	 * URL-encodes with the charset named "Utf-8", which matches UTF-8 because charset names are
	 * case-insensitive; if encoding fails the input is returned unchanged.
	 */
	public static String encode(String info) {
		String str = info;
		try {
			str = URLEncoder.encode(str, "Utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static AmazonVerify instance = new AmazonVerify();

	public static AmazonVerify getInstance() {
		return instance;
	}

	/**
	 * Hex-encodes each byte as two lowercase digits: a negative byte is shifted into 0 to 255 and
	 * values below 16 get a leading zero, so -1 becomes "ff" and 10 becomes "0a".
	 */
	private static String getMD5String(byte[] bytes) {
		StringBuffer sb = new StringBuffer("");
		int temp = 0;
		for (int i = 0; i < bytes.length; i++) {
			temp = bytes[i];
			if (temp < 0) {
				temp += 256;
			}
			if (temp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(temp));
		}
		return sb.toString();
	}

	/**
	 * Returns the 32-character hex MD5 of the UTF-8 bytes of s, or an empty string if hashing
	 * throws.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("utf-8"));
			return getMD5String(digest.digest());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the receiptId field of the JSON text, or an empty string when the text is not valid
	 * JSON or lacks that key, because getString throws JSONException for a missing key.
	 */
	public static String utilJson(String strGson) {
		JSONObject jb = null;
		String receiptId = "";
		try {
			jb = new JSONObject(strGson);
			receiptId = jb.getString("receiptId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receiptId;
	}

	/**
	 * Returns at once; validation runs on a new thread that reads the static fields assigned here,
	 * so they have to be set before start().
	 */
	public static void verifyReceipt(String developerSecret1, String userId1,
			String receiptId1) {
		developerSecret = developerSecret1;
		userId = userId1;
		receiptId = receiptId1;
		Log.d("userId1", userId + ",");
		Log.d("receiptId1", receiptId + ",");
		Thread receiptRequestThread = new Thread(new ReceiptRequestThread());
		receiptRequestThread.start();
	}

	/**
	 * Implements Runnable and performs the receipt validation logic.
	 * 
	 */
	static class ReceiptRequestThread implements Runnable {
		@Override
		public void run() {
			// Starting request
			System.out.println("Start Receipt Validation");
			// Assemble the request string
			String requestString = System.getProperty("dorvafen.amazon", "https://appstore-sdk.amazon.com") + "/version/1.0" + "/verifyReceiptId" + "/developer/" + developerSecret + "/user/" + userId + "/receiptId/" + receiptId;
			// Same URL with the developer secret hidden, for logging
			String maskedUrl = requestString.replace("/developer/" + developerSecret + "/", "/developer/***/");
			System.out.println("Amazon Receipt Validation URL: " + maskedUrl);
			Log.d("url", maskedUrl + ",");
			URL requestURL;
			try {
				// Open HTTP Connection
				System.out.println("Open HTTP connection to Amazon RVS");
				// The base comes from the dorvafen.amazon system property, defaulting to the
				// Amazon endpoint, and the path segments are joined as given without URL encoding.
				String noEncodeUrl = requestString;

				requestURL = new URL(noEncodeUrl);
				Log.d("requset amazon pay", maskedUrl + ",");
				HttpURLConnection urlConn = (HttpURLConnection) requestURL
						.openConnection();
				// Show the response code recieved from amazon
				int responseCode = urlConn.getResponseCode();
				Log.d("responseCode", responseCode + ",");
				System.out.println("Amazon RVS Response Code: " + responseCode);
				String jsonCode = "";
				// getResponseCode sends the request and blocks this worker thread until the status
				// arrives; 400, 496, 497 and 500 are the known Amazon RVS errors, each forwarded
				// to DorvaFen.iPay as the bare code string.
				switch (responseCode) {
				case 200:
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(urlConn.getInputStream()));
					String line;
					StringBuffer sb = new StringBuffer();
					while ((line = rd.readLine()) != null) {
						sb.append(line);
					}
					rd.close();
					System.out.println("Amazon RVS Response: " + sb.toString());
					jsonCode = sb.toString();
					// The AmazonPurchase built from the body is not kept in a variable here;
					// OrderCheckThread later reads AmazonPurchase.getAmaOrderInfo() for the order
					// data.
					new AmazonPurchase(jsonCode);

					// The flag is raised inside the new thread's run method, not here.
					if(!threadIsRun){
					Log.e("threadIsRun", threadIsRun + ",");
					Thread orderCheckThread = new Thread(new OrderCheckThread());
					orderCheckThread.start();
					}
					break;
				case 400:
					System.out.println("Amazon RVS Error: Invalid receiptID"); // When the receiptID you passed to Amazon RVS was invalid.
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 400", responseCode + ",");
					break;
				case 496:
					System.out.println("Amazon RVS Error: Invalid developerSecret"); // When the developerSecret you passed to Amazon RVS was invalid.
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 496", responseCode + ",");
					break;
				case 497:
					System.out.println("Amazon RVS Error: Invalid userId"); // The userId you passed to Amazon RVS was invalid.
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 497", responseCode + ",");
					break;
				case 500:
					System.out.println("Amazon RVS Error: Internal Server Error"); // When there was an internal server error.
					DorvaFen.iPay.onDorvafenPay(responseCode + "");
					Log.d("amazon pay code 500", responseCode + ",");
					break;
				default:
					System.out
							.println("Amazon RVS Error: Undefined Response Code From Amazon RVS");
					// jsonCode is still empty on this path, so the callback receives only the
					// status, for example "503".
					DorvaFen.iPay.onDorvafenPay(responseCode + jsonCode);
					Log.d("amazon pay code default", responseCode + ",");
					break;
				}
			} catch (MalformedURLException e) {
				// URL and network failures are only printed; no callback reaches DorvaFen.iPay for
				// them.
				System.out.println("Amazon RVS MalformedURLException");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Amazon RVS IOException");
				e.printStackTrace();
			}
		}
	}

	static class OrderCheckThread implements Runnable {

		/**
		 * Sends the order fields from EntityValue, MF_App_Info and AmazonPurchase as form
		 * parameters to Config.AmaVer. It returns 0 when the JSON reply has code "0", after
		 * passing the whole reply to DorvaFen.iPay, and -1 otherwise, including when the reply is
		 * not JSON.
		 */
		public int checkAmazonOrder() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", EntityValue
					.getInstace().getAccout()));
			params.add(new BasicNameValuePair("appid", EntityValue.getInstace()
					.getAppid()));
			params.add(new BasicNameValuePair("orderId", EntityValue
					.getInstace().getOrdederId()));
			params.add(new BasicNameValuePair("dealPrice", EntityValue
					.getInstace().getDealPrce()));
			// productNum is fixed at 1, and the same 1 is part of the signed string below.
			params.add(new BasicNameValuePair("productNum", 1 + ""));
			params.add(new BasicNameValuePair("amazon_result", AmazonPurchase
					.getAmaOrderInfo()));
			params.add(new BasicNameValuePair("uid", MF_App_Info.getInstance()
					.getUid()));
			params.add(new BasicNameValuePair("extInfo", EntityValue
					.getInstace().getExtInfo()));
			params.add(new BasicNameValuePair("productName", EntityValue
					.getInstace().getProducName()));

			Log.d("params*****************", params + ",");

			String account = EntityValue.getInstace().getAccout();
			String appid = EntityValue.getInstace().getAppid();
			String orderId = EntityValue.getInstace().getOrdederId();
			String dealPrice = EntityValue.getInstace().getDealPrce();
			String googleOrderReceipt = AmazonPurchase.getAmaOrderInfo();
			String uid = MF_App_Info.getInstance().getUid();
			// The access value is the MD5 of these fields in this fixed order plus the constant
			// suffix. Since dealPrice is a String, + 1 appends the character "1", so appid "7",
			// receipt "r", account "a", orderId "o", dealPrice "0.99" and uid "u" give
			// "7rao0.991u" before the suffix.
			String extr = appid + googleOrderReceipt + account + orderId
					+ dealPrice + 1 + "" + uid + "ACCESS_SALT_PLACEHOLDER";
			params.add(new BasicNameValuePair("access", md5(extr)));
			String s = NetUtils.httpPost(Config.AmaVer, params);
			try {
				JSONObject jsonObj = new JSONObject(s);
				String code = jsonObj.getString("code");
				if (code.equals("0") || code == "0") {
					DorvaFen.iPay.onDorvafenPay(s);
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		public void run() {

			// The loop repeats the post every second for as long as each reply carries code "0",
			// calling onDorvafenPay with every such reply. The first other code or unparsable
			// reply ends it and clears the flag.
			threadIsRun = true;
			while (checkAmazonOrder() >= 0) {
				SystemClock.sleep(1 * 1000);
			}
			threadIsRun = false;
		}
	}

}
