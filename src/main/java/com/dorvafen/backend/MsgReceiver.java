/*
 * Carries login and payment results as broadcasts that stay inside the app's own package, and
 * hands them to the DorvaFen callbacks. sendBroadcast packs a tag and a message under one action.
 * onReceive checks that action, then matches the tag against the package-prefixed LOGIN and
 * DORVAFEN_PAY names and calls the login or pay listener. For a login whose JSON code is "0" it
 * also shows a welcome toast at the top of the screen. Both onReceive and showWelcomeMsg cache the
 * resources and package name in static fields.
 */
package com.dorvafen.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @detail Broadcast receiver
 */
public class MsgReceiver extends BroadcastReceiver {
	/**
	 * Tag values are built from Config.PACKAGE_NAME. A sender must pass exactly one of these
	 * strings as the tag, or onReceive ignores the message.
	 */
	public final String LOGIN = Config.PACKAGE_NAME + "_LOGIN";
	public final String DORVAFEN_PAY = Config.PACKAGE_NAME + "_DORVAFEN_PAY";
	
	public static final String MSG_ACTION = "dorvafen";		
	public static String pkgName;
	public static Resources resource;
	/**
	 * 广播 发送消息
	 * @param context 上下文
	 * @param tag  消息的key
	 * @param msg  消息的内容
	 */
	public static void sendBroadcast(Context context, String tag, String msg)
	{
		Intent intent = new Intent();
		intent.setAction(MSG_ACTION);
		// setPackage restricts delivery to receivers inside the sending app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("tag", tag);
		intent.putExtra("msg", msg);
		Log.d("msg", msg + ",");
		Log.d("tag", tag + ",");
		Log.e("context", context+",");
		context.sendBroadcast(intent);
	}
	
	public static void showWelcomeMsg(Context context,String uid){
		resource = context.getResources();
		pkgName = context.getPackageName();
		LayoutInflater inflate = LayoutInflater.from(context);
		// Layout and view ids are looked up by name at runtime, so the host app must define
		// mf_welcome_toast and tx_welcome_uid. getIdentifier returns 0 for a missing name.
		View v = inflate.inflate(resource.getIdentifier("mf_welcome_toast", "layout", pkgName) ,null);
		//Custom Toast View
		TextView tx_welcome_uid = (TextView)v.findViewById(resource.getIdentifier("tx_welcome_uid", "id", pkgName));
		tx_welcome_uid.setText("Welcome "+uid);
		Toast t=new Toast(context);
		t.setGravity(Gravity.TOP, 0, 10);//设置toast显示的位置
		t.setDuration(Toast.LENGTH_LONG);
		t.setView(v);
		t.show();
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		resource = context.getResources();
		pkgName = context.getPackageName();
		// The action and the tag are dereferenced directly, so an intent without them throws here.
		if(action.equals(MSG_ACTION))
		{
			String tag = intent.getStringExtra("tag");
			Log.e("tag+++.",tag + ",");
			if(tag.equals(LOGIN))//login
			{
				String loginInfo = intent.getStringExtra("msg");
				// The listener gets the raw message before it is parsed, so it is called whatever
				// the code is. Only the toast depends on code being "0".
				DorvaFen.iLogin.onLoginSuccess(loginInfo);
				try {
					JSONObject loginJson = new JSONObject(loginInfo);
					if (loginJson.getString("code").equals("0")) {
						showWelcomeMsg(context, loginJson.getString("uid"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(tag.equals(DORVAFEN_PAY))//pay
			{
				Log.d("intent.getStringExtra", intent.getStringExtra("msg"));
				DorvaFen.iPay.onDorvafenPay(intent.getStringExtra("msg"));
				Log.e("魔方支付", "魔方支付");
			}
			
		}
	}

}
