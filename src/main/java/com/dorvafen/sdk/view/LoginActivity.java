/*
 * Shows a web login page whose URL comes from the launching intent, and gives the page a
 * JavaScript object named "Dorvafen" whose callbacks report login, registration, Facebook and
 * trial-play outcomes. Most paths end in triggerVerification. It parses the server reply, saves
 * the ids and credentials in the "info" preferences when code is "0", broadcasts a reduced JSON
 * result under Config.PACKAGE_NAME + "_LOGIN", and finishes with a slide animation. Registration
 * first posts the saved account to the stored autoLoginUrl through AsynDeal, then feeds that reply
 * into triggerVerification. NetAccessRequst does a similar save, broadcast and finish from the
 * fields that triggerVerification records.
 */
package com.dorvafen.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseWebActivity {
	/**
	 * onCreate sets this to DorvaFen.context, not this activity. It is used for the toast, the
	 * event loggers and AsynDeal.
	 */
	public Context context;
	/**
	 * jsonTriggle, accountTriggle and passwordTriggle are overwritten by each triggerVerification
	 * call, and NetAccessRequst reads them.
	 */
	public String jsonTriggle;
	public String accountTriggle;
	public String passwordTriggle;
	private String url;
	/**
	 * Points at the most recently created LoginActivity, set in onCreate.
	 */
	public static LoginActivity instance;
	/**
	 * Declared again because the base class copies are private. onCreate fills them before they
	 * are used for layout and animation lookups.
	 */
	public Resources resource ;
	public String pkgName ;
	
	private class JsObject extends BaseJsObject {
		@JavascriptInterface
		public void onFacebookLogin(String json) {
			try {
				JSONObject jObject = new JSONObject(json);
				// getString throws when "account" or "password" is missing. The catch then only
				// prints, so no broadcast is sent and the activity stays open.
				String account = jObject.getString("account");
				String password = jObject.getString("password");
				triggerVerification(jObject.toString(), account, password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		public void onLoginSuccess(String json,String account,String password){
			Log.e("登陆", "登陆");
			triggerVerification(json, account, password);
		}
		@JavascriptInterface
		public void onRegisterSuccess(String json,String account,String password){
			Log.d("onRegisterSuccess :","注册成功");
			AppEventsLogger logger = AppEventsLogger.newLogger(context, DorvaFen.FB_ID); 
			logger.logEvent("fb_mobile_complete_registration");
			
			// The account and password are stored first, then read back below together with values
			// saved earlier.
			SharedPreferences sharedPreferences=getSharedPreferences("info", Context.MODE_PRIVATE);  
			sharedPreferences.edit().putString("account", account).commit();  
			sharedPreferences.edit().putString("password",password).commit();
			
			DorvaFen.context.getSharedPreferences("info", Context.MODE_PRIVATE);
			final String account1 = sharedPreferences.getString("account", "");
			final String password1 = sharedPreferences.getString("password", "");
			// appid and autoLoginUrl come from whatever was stored earlier and fall back to ""
			// when absent.
			final String appid = sharedPreferences.getString("appid", "");
	       	final String autoLoginUrl = sharedPreferences.getString("autoLoginUrl", "");
            // AsynDeal gets the HTTP post as its run step and the reply handling as its dealDo
            // step. execute starts it.
            AsynDeal asynDeal=new AsynDeal(context, new IAsynDealRun() {
                @Override
                public Object run() {
                    List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                    nvps.add(new BasicNameValuePair("account", account1));
                    nvps.add(new BasicNameValuePair("password", password1));
                    nvps.add(new BasicNameValuePair("appid", appid));
                    return NetUtils.httpPost(autoLoginUrl, nvps);
                }
            }, new IAsynDealDo() {
                @Override
                public void dealDo(Object o) {
                    // The reply is cast to String and parsed as JSON in triggerVerification, which
                    // prints and stays open if parsing fails.
                    final String result=(String)o;
                    LoginActivity.this.triggerVerification(result, account1, password1);
                }
            });
            asynDeal.execute(new String[0]);
		}
		@JavascriptInterface
		public void onTryPlay(String json){
			Log.e("试玩儿", "试玩儿");
			SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
			try {
				JSONObject jsonObj = new JSONObject(json);
				// A missing uid throws before anything is saved. A missing token leaves only uid
				// saved. The exception is ignored either way, and the broadcast and finish still
				// follow.
				String uid = jsonObj.getJSONObject("data").getString("uid");
				sp.edit().putString("uid", uid).commit();
				String token =jsonObj.getJSONObject("data").getString("token");
				sp.edit().putString("token", token).commit();
			} catch (JSONException e) {}
			// Broadcasts the page's raw JSON, not the reduced object that triggerVerification
			// builds.
			MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME + "_LOGIN",
					json);
			LoginActivity.this.finish();
			// Called right after finish to set the exit animation. The names are looked up at run
			// time, and an id of 0 means no animation.
			overridePendingTransition(resource.getIdentifier("push_left_in",
					"anim", pkgName), resource.getIdentifier(
					"push_left_out", "anim", pkgName));
		}
		
		
	}
	
	class NetAccessRequst implements Runnable {
		@Override
		public void run() {
			SharedPreferences sp;
			JSONObject jsonObj;
			try {
				sp = LoginActivity.this.getSharedPreferences("info", Context.MODE_PRIVATE);
				// Reads token and uid from the top level of jsonTriggle, not from its "data"
				// object as triggerVerification does. A missing key ends the run in the catch with
				// nothing saved or broadcast.
				jsonObj = new JSONObject(jsonTriggle);
				String token = jsonObj.getString("token");
				String uid = jsonObj.getString("uid");
				String appid = sp.getString("appid", "");
				MF_App_Info.getInstance().setCallAppid(appid);
				MF_App_Info.getInstance().setCallUid(uid);
				MF_App_Info.getInstance().setCallToken(token);
			
				AppsFlyerLib.sendTrackingWithEvent(context, "registration", uid);
				Log.d("jsUid", uid + ",");
				Log.d("FB登陆统计被调用", "成功!!!");
				SharedPreferences spi = LoginActivity.this
						.getSharedPreferences("info", Context.MODE_PRIVATE);
				spi.edit().putString("uid", uid).commit();
				spi.edit().putString("token", token).commit();
				spi.edit().putString("account", accountTriggle).commit();
				spi.edit().putString("password", passwordTriggle).commit();
				MsgReceiver.sendBroadcast(LoginActivity.this,
						Config.PACKAGE_NAME + "_LOGIN", jsonTriggle);
				LoginActivity.this.finish();
				overridePendingTransition(resource.getIdentifier("push_left_in",
						"anim", pkgName), resource.getIdentifier(
						"push_left_out", "anim", pkgName));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	 }
	
	@Override
	public void event_close(View v) {

		// Overrides the base behaviour, which only removes the popup, so this close button ends
		// the whole login activity.
		if (mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		finish();
		Log.e("login_close","login_close");
	}
	
	public void triggerVerification(String json,String account,String password) {
		jsonTriggle = json;
		accountTriggle = account;
		passwordTriggle = password;
		// These "" defaults mean a reply without "data" broadcasts an empty uid and token.
		String code = "";
		String uid = "";
		String token = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A reply with no "code" throws here. The catch only prints, so nothing is broadcast
			// and the activity stays open.
			code = jsonObj.getString("code");
			if (jsonObj.has("data")) {
				uid = jsonObj.getJSONObject("data").getString("uid");
				token = jsonObj.getJSONObject("data").getString("token");
			}
			// Only code "0" saves the values. Any other code shows a toast but still broadcasts
			// and finishes. For example, {"code":"1"} broadcasts
			// {"uid":"","code":"1","errorMsg":"","token":""}.
			if (code .equals( "0") || code == "0") {
				AppsFlyerLib.sendTrackingWithEvent(context, "registration", uid);
				Log.d("FB登陆统计被调用", "成功!!!");
				SharedPreferences sharedPreferences=getSharedPreferences("info", Context.MODE_PRIVATE);  
				sharedPreferences.edit().putString("code", code).commit();
				sharedPreferences.edit().putString("uid", uid).commit();
				sharedPreferences.edit().putString("token",token).commit();
				sharedPreferences.edit().putString("account", accountTriggle).commit();
				sharedPreferences.edit().putString("password",passwordTriggle).commit();
			}else{
				Toast.makeText(context, "账号或密码不正确", Toast.LENGTH_SHORT)
				.show();
			}
			// The broadcast payload is rebuilt from uid, code, an empty errorMsg and token, so
			// receivers never see other fields of the reply.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("code", code);
			jsonObject.put("errorMsg", "");
			jsonObject.put("token", token);
			String jsonString = jsonObject.toString();
			MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME
					+ "_LOGIN", jsonString);
			finish();
			overridePendingTransition(resource.getIdentifier("push_left_in",
					"anim", pkgName), resource.getIdentifier(
					"push_left_out", "anim", pkgName));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		resource = getResources();
		pkgName = getPackageName();
		// layout_id is set before super.onCreate, because the base onCreate passes it to
		// setContentView.
		layout_id = resource
		.getIdentifier("activity_base", "layout", pkgName);
		super.onCreate(savedInstanceState);
		instance = this;
		context = DorvaFen.context;
		// Added before loadUrl so the first page already reaches these callbacks as Dorvafen.
		addJavascript(new JsObject(), "Dorvafen");
		// Taken from the intent extra "url" and passed to loadUrl as is, with no null check.
		url = getIntent().getStringExtra("url");
		loadUrl(url);
	}

	
}
