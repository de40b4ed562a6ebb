/*
 * Static entry point that stores app settings, opens login and payment screens and sets up ad
 * statistics. Init must run first: it writes the appid and server URLs into the "info"
 * SharedPreferences, reads the device ID and starts PollingService, and startLogin, autoLogin,
 * startPay and threepartPayover read those preferences back. Results go to the caller through the
 * static listener fields, directly from autoLogin's AsynDeal callback or through mHandler's LOGIN
 * and DORVAFEN_PAY messages. Each public method also replaces the static context.
 */
package com.dorvafen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.google.billing.utils.EntityValue;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvaFen {
	private static final String TAG = "SampleIAPConsumablesApp"; 

	public static String FB_ID = "";
	public static String orderId;
	public static String deviceId;
	/**
	 * Sent as devicetype in the login, pay and pay-over URLs, and stored by Init as the preference
	 * default.
	 */
	public static String deviceType = "0";

	public static final int LOGIN 			= 1;
	public static final int DORVAFEN_PAY 	= 2;
	/**
	 * Has no case in mHandler, so a message with this code falls to default and is ignored.
	 */
	public static final int THREEPART 		= 3;
	
	public static ILogin iLogin;
	public static IDorvaFenPay iPay;
	public static IAdSts iAdSts;

	public static Context context;
	public static TelephonyManager telephonyManager = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class;
	 * msg.obj must be a String, and iLogin or iPay must be set before a matching message arrives.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN:
				iLogin.onLoginSuccess((String) msg.obj);
				break;
			case DORVAFEN_PAY:
				iPay.onDorvafenPay((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public static void Init(Context context, String appid) {
		// packageName
		Config.PACKAGE_NAME = context.getPackageName();
		
		DorvaFen.context = context;
		
		// API_IP_URL
		String loginUrl = Config.loginUrl;
		String payUrl = Config.payUrl;
		String threepart_payover_url = Config.threepart_payover_url;
		String autoLoginUrl = Config.autoLoginUrl;
		
		EntityValue.getInstace().setAppid(appid);

		
		// 获取安装来源的包名
		try {
		PackageManager pm = context.getPackageManager();
		// The installer name is only logged; a failure here is caught so initialization goes on.
		String installerPackageName = pm.getInstallerPackageName(context.getPackageName());
		Log.e("installerPackageName", (installerPackageName+","));
		} catch (Exception e) {
			Log.e("installerPackageName e", (e+","));
		}
		
		// 保存信息
		SharedPreferences settings;
		settings = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		// Each key gets its own synchronous commit; later methods default to "" for any key not
		// written here.
		settings.edit().putString("appid", appid).commit();
		settings.edit().putString("devicetype", deviceType).commit();
		settings.edit().putString("loginUrl", loginUrl).commit();
		settings.edit().putString("payUrl", payUrl).commit();
		settings.edit().putString("threepart_payover_url",
				threepart_payover_url).commit();
		settings.edit().putString("autoLoginUrl", autoLoginUrl).commit();
		telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		// Kept in the static field and later appended to the login page URL by startLogin.
		deviceId = telephonyManager.getDeviceId();
		BridgeCode.threepart_payover_url = threepart_payover_url;
		Log.e("初始化成功！！", "csh");

		// startLogin and startPay read PollingService's currentLanguage, randomString and orderId
		// fields.
		Intent i = new Intent(context, PollingService.class);
		context.startService(i);
	}

	/**
	 * Writing empty strings over account, password and uid makes the next startLogin open
	 * LoginActivity instead of auto-login; the stored token is left in place.
	 */
	public static void Logout(Context context, ILogout iLogout) {
		DorvaFen.context = context;
		
		SharedPreferences settings = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		settings.edit().putString("account", "").commit();
		settings.edit().putString("password", "").commit();
		settings.edit().putString("uid", "").commit();

		iLogout.onLogout();
	}
	
	public static void startLogin(Context context, final ILogin iLogin) {

		// The thread is not waited for; the ran parameter below reads PollingService.randomString
		// as it is when the URL is built.
		new Thread(new PollingService.RandomThread()).start();
		
		DorvaFen.context = context;
		DorvaFen.iLogin = iLogin;

		SharedPreferences settings = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String myuser = settings.getString("account", "");
		String mypassword = settings.getString("password", "");
		String uid = settings.getString("uid", "");
		
		MF_App_Info.getInstance().setUid(uid);
		
		String loginUrl = settings.getString("loginUrl", "");
		String myappid = settings.getString("appid", "");
		String mydevicetype = settings.getString("devicetype", deviceType);
		
		EntityValue.getInstace().setAccout(myuser);
		
		// A saved account selects auto-login; an empty one, as after Logout, opens LoginActivity
		// with the login URL built below.
		if(!myuser.equals("")) {
			autoLogin(context, iLogin); // start auto login
		}
		else {
			Intent i = new Intent(context, LoginActivity.class);
			// Values are concatenated as stored; with loginUrl "u" and appid "7" the URL begins
			// "u?appid=7&account=&password=".
			i.putExtra("url", loginUrl + "?" + "appid=" + myappid + "&account=" + myuser + "&password="
							+ mypassword + "&devicetype=" + mydevicetype + "&uid=" + uid +"&deviceId="
							+ deviceId + "&language=" + PollingService.currentLanguage + "&ran=" + PollingService.randomString);
			Log.e("FUCK", loginUrl + "?" + "appid=" + myappid + "&account=" + myuser
					+ "&devicetype=" + mydevicetype + "&uid=" + uid +"&deviceId="
					+ deviceId + "&language=" + PollingService.currentLanguage);
			context.startActivity(i);
		}	
	}
	
	/**
	 * Posts the saved account, password and appid to autoLoginUrl in the background, then stores
	 * the returned uid and token and reports the reply through iLogin.onLoginSuccess.
	 */
	public static void autoLogin(final Context context, final ILogin iLogin){
		DorvaFen.context = context;
		DorvaFen.iLogin = iLogin;

		SharedPreferences settings = context.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		final String account = settings.getString("account", "");
		final String password = settings.getString("password", "");
		final String appid = settings.getString("appid", "");
		final String autoLoginUrl = settings.getString("autoLoginUrl", "");

		AsynDeal asynDeal = new AsynDeal(context, new IAsynDealRun() {

			@Override
			public Object run() {
				String jsonVaStr = "";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("appid", appid));

				String resultJson = NetUtils.httpPost(autoLoginUrl, params);
				Log.d("resultJson", (resultJson != null) + ",");
				
				// Expects {code, data:{uid, token}} and flattens it to {code, uid, token,
				// erroeMsg:""}; on any parse or missing-field error the raw reply is returned, and
				// a null reply makes AsynDeal skip dealDo so onLoginSuccess is not called.
				try {
					JSONObject o = new JSONObject(resultJson);
					String uid = o.getJSONObject("data").getString("uid");
					String code = o.getString("code");
					String token = o.getJSONObject("data").getString("token");
					JSONObject o2 = new JSONObject();
					o2.put("code", code);
					o2.put("uid", uid);
					o2.put("token", token);
					o2.put("erroeMsg", "");
					jsonVaStr = o2.toString();
					Log.e("jsonVaStr", code);
					MF_App_Info.getInstance().setUid(uid);
				} catch (Exception e) {
					e.printStackTrace();
					jsonVaStr = resultJson;
				}

				return jsonVaStr;
			}
		}, new IAsynDealDo() {

			@Override
			public void dealDo(Object result) {

				String jsonVal = (String) result;
				
				Log.e("result:", "" + (result != null));

				String uid = "";
				String token = "";

				SharedPreferences settings = context.getSharedPreferences(
						"info", Context.MODE_PRIVATE);

				// uid is committed before token is read, so a reply with uid but no token saves
				// only uid and skips the welcome message; the listener is still called afterwards
				// with the same string.
				try {
					JSONObject data = new JSONObject(jsonVal);
					uid = data.getString("uid");
					settings.edit().putString("uid", uid).commit();

					token = data.getString("token");
					settings.edit().putString("token", token).commit();

					MsgReceiver.showWelcomeMsg(context, uid);
				} catch (JSONException e) {
				}

				iLogin.onLoginSuccess(jsonVal);
			}

		});
		// No arguments are passed because doInBackground ignores them.
		asynDeal.execute(new String[0]);

	}

	/**
	 * Builds the pay page URL from saved preferences, PollingService values and the product
	 * arguments, mirrors the order into EntityValue, MF_App_Info and BridgeCode, then opens
	 * PayActivity and keeps iPay for the result.
	 */
	public static void startPay(Context context, String productId,String productName, String dealPrice,String extInfo, final IDorvaFenPay iPay) { 

		DorvaFen.context = context;
		
		// These threads are not waited for; orderId and randomString are read from PollingService
		// just below as they stand at that moment.
		new Thread(new PollingService.OrderIdThread()).start();
		new Thread(new PollingService.RandomThread()).start();

		HashMap<String,String> payMap = new HashMap<String,String>();
		SharedPreferences settings = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String payUrl = settings.getString("payUrl", "");

		payMap.put("devicetype", deviceType);
		payMap.put("appid", settings.getString("appid", ""));
		payMap.put("account", settings.getString("account", ""));
		payMap.put("password", settings.getString("password", ""));
		payMap.put("uid", settings.getString("uid", ""));
		payMap.put("token", settings.getString("token", ""));

		payMap.put("orderId", PollingService.orderId);
		payMap.put("language", PollingService.currentLanguage);
		payMap.put("ran", PollingService.randomString);
		payMap.put("dealPrice", dealPrice); // 总钱数
		payMap.put("productId", productId);
		payMap.put("productNum", "1");// 默认是１只有一种产品
		payMap.put("productName", productName); // SKU名称
		payMap.put("extInfo", extInfo);

		EntityValue.getInstace().setProducName(productName);
		EntityValue.getInstace().setExtInfo(extInfo);
		EntityValue.getInstace().setAccout(settings.getString("account", ""));
		EntityValue.getInstace().setOrdederId(PollingService.orderId);
		EntityValue.getInstace().setDealPrce(dealPrice);
		EntityValue.getInstace().setProductNum("1");
		
		MF_App_Info.getInstance().setMfBalance(dealPrice);

		BridgeCode.payMap 			= payMap;
		BridgeCode.order 			= PollingService.orderId; 
		BridgeCode.desc 			= "dorvafen coin";
		BridgeCode.money 			= dealPrice;
		// Built from the map so BridgeCode.uid matches the values sent in the URL.
		String uid = makeMolUid(payMap.get("uid"), payMap.get("account"), payMap.get("appid"), payMap.get("dealPrice"), payMap.get("productId"));
		BridgeCode.uid = uid; 
		BridgeCode.sku = productId;
		String payUrlPar = "";
		String key;
		String val;
		// 遍历map中所有的key
		for (Iterator<String> iterator = payMap.keySet().iterator(); iterator.hasNext();) {
			key = iterator.next();
			val = payMap.get(key);
			if (!key.equals("password")) { // the password stays out of the URL
				payUrlPar = payUrlPar + "&" + key + "=" + Uri.encode(val);
			}
		}
		// 删除第一个元素：&
		payUrlPar = payUrlPar.substring(1);

		DorvaFen.iPay = iPay;		
		Intent i = new Intent(context, PayActivity.class);
		Log.e("DorvaFen Pay", payUrl);
		i.putExtra("url", payUrl + "?" +payUrlPar);

		context.startActivity(i);

	}

	/**
	 * For example appid "7", dealPrice "0.99", productId "p1", uid "42" and account "bob" give
	 * "7|0.99|p1|42|bob"; a null part appears as "null".
	 */
	private static String makeMolUid(String uid, String account, String appid,
			String dealPrice, String productId) {
		// appid|dealPrice|productId|uid|account
		return appid + "|" + dealPrice + "|" + productId + "|" + uid + "|"
				+ account;
	}

	/**
	 * Opens PayActivity on the stored pay-over URL with devicetype as the only parameter, for
	 * example "x?devicetype=0"; the URL is "" if Init never ran.
	 */
	public static void threepartPayover(Context context) {
		DorvaFen.context = context;

		SharedPreferences settings = context.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		String threepart_payover_url = settings.getString(
				"threepart_payover_url", "");
		Intent i = new Intent(context, PayActivity.class);
		
		i.putExtra(
				"url",
				threepart_payover_url + "?devicetype="
						+ deviceType);

		context.startActivity(i);
	}

	/**
	 * Records app activation with Facebook AppEventsLogger and AppsFlyer, then returns
	 * "appId|AppSecret" to the caller through iAdSts.onAdSParam.
	 */
	public static void parameterAdStatistic(Context aContext, String appId,
			String AppSecret, IAdSts iAdSts) {
		
		DorvaFen.context = aContext;
				
		DorvaFen.iAdSts = iAdSts;
		
		// 初始化app 的fb
		FB_ID = appId;
		Log.e("FB_id", FB_ID);
		
		// these 2 functions take the Context and the FacebookAppID as inputs, please make sure to pass the correct FacebookAppId.
		AppEventsLogger.activateApp(aContext, FB_ID);
		AppEventsLogger logger = AppEventsLogger.newLogger(aContext,FB_ID);
		logger.logEvent("fb_mobile_activate_app");
		Log.d("newlogger:", "fb_mobile_activate_app");
		
        // appsflyer
        AppsFlyerLib.setAppsFlyerKey( "YOUR_APPSFLYER_DEV_KEY" );
        AppsFlyerLib.setCurrencyCode("USD");
      //初始化appsfly的app Secret
        AppsFlyerLib.setAppsFlyerKey(AppSecret);
        AppsFlyerLib.sendTracking(aContext);
				
		// For example appId "123" and AppSecret "s" give "123|s".
		String parameter = FB_ID + "|" + AppSecret;
		
		DorvaFen.iAdSts.onAdSParam(parameter);
	}
}
