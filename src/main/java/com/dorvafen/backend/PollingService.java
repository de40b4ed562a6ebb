/*
 * Background service that resends stored Google purchase data to the backend until the server
 * answers. When started, it also fills static fields with an order id, an 8-character random
 * string and the device language. ServiceUtil.putGoogleData queues the data and calls
 * startGoogleData, which opens the backend_data preferences and starts PollingThread.
 * checkGoogleOrder posts the first queued entry as form parameters. On server code 0 or -9 it
 * reports the reply to DorvaFen.iPay and erases the stored data. paySuccessCall fetches the coin
 * balance into MF_App_Info.
 */
package com.dorvafen.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {

	/**
	 * Set only by startGoogleData. checkGoogleOrder reads it, so that call must come first.
	 */
	SharedPreferences mPreferences;
	/**
	 * With SHARED_MAIN_XML this builds /data/data/<package>/shared_prefs/backend_data.xml, the
	 * file deleted after a successful report.
	 */
	public static final String DATA_URL = "/data/data/";
	public static final String SHARED_MAIN_XML = "backend_data.xml";
	/**
	 * Holds the most recent server reply from checkGoogleOrder.
	 */
	String ret = "";
	public static boolean threadIsRun = false;
	public static String randomString ;
	/**
	 * Stays null until OrderIdThread gets a reply that parses.
	 */
	public static String orderId;
	static Context ct ;
	public static String currentLanguage = "";
	/**
	 * Returns true only when a connectivity manager exists and its active network is both
	 * connected and in state CONNECTED. Every other case returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null) {
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			// 未知的网络状态
			if (networkinfo == null || !networkinfo.isConnected()) {
				return false;
			}
			// 判断当前网络状态是否为连接状态
			if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
				Log.e("当前网络可用", "当前网络可用");
				return true;
			}
		}
		
		return false;
	}
	// 得到的请求号
		
	public static String randomNumber(int maxLength) {

		// Each of the maxLength characters is drawn independently from these 36 lowercase letters
		// and digits. maxLength 8 gives 8 such characters, and 0 or less gives an empty string.
		// The result also overwrites the static randomString.
		String basicStr = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer tempNumber = new StringBuffer();
		for (int i = 0; i < maxLength; i++) {
			tempNumber.append(basicStr.charAt(random.nextInt(basicStr.length())));
		}
		randomString = tempNumber.toString();
		return randomString;
	}

	// 得到orderId
	public static class OrderIdThread extends Thread{
		
		public void run(){
			// Blocking GET that expects JSON with an orderId key. A reply without that key leaves
			// orderId unchanged.
			String ret1= NetUtils.httpGet(Config.ORDERID);
			Log.e("ret1",ret1 + ",");		
				try {
					JSONObject orderIdJson = new JSONObject(ret1);
					orderId= orderIdJson.getString("orderId");
				} catch (JSONException e) {					
					e.printStackTrace();
				}
						
		}

	}
	// 生成随机数
	public static class RandomThread implements Runnable{
          
		@Override
		public void run() {
			 // The result is kept only through the static randomString.
			 PollingService.randomNumber(8);
		}
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("服务创建", "服务创建");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e("服务死掉", "服务死掉");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("服务启动", "服务启动");
		// Every start command launches both threads again and refreshes currentLanguage.
		new Thread(new OrderIdThread()).start();
		new Thread(new RandomThread()).start();
		currentLanguage();
		return super.onStartCommand(intent, flags, startId);
	}
	
		
	public String currentLanguage() {
		
		Locale local = getResources().getConfiguration().locale;
		
		// getLanguage gives the ISO 639 language code, for example "en".
		currentLanguage = local.getLanguage();
		Log.d("language", currentLanguage);

		return currentLanguage;

	}

	
	/**
	 * Uses the same preference name that ServiceUtil.putGoogleData writes. The assignment to
	 * this.ct sets the static ct shared by all instances.
	 */
	public void startGoogleData(Context ct) {
		mPreferences = ct.getSharedPreferences("backend_data", MODE_PRIVATE);
		this.ct = ct;
		Log.d("mPreferences1", mPreferences+",");
		PollingThread pt = new PollingThread();
		pt.start();
		Log.d("google data post start", "google data post start");

	}

	class paySuccessCall extends Thread{

		@Override
		public void run(){

			try {
				
				String reUid= MF_App_Info.getInstance().getCallUid();
				String reToken = MF_App_Info.getInstance().getCallToken();
				String reAppid= MF_App_Info.getInstance().getCallAppid();
				Log.e("reToken", reToken + ",");
				Log.e("reUid", reUid + ",");
				Log.e("reAppid", reAppid + ",");
				// Values are appended as they are, so Config.paySuccessCall must already end where
				// appId= can follow.
				String url = Config.paySuccessCall + "appId=" + reAppid + "&accessToken="
						+ reToken + "&userId=" + reUid;
				String ret1 = NetUtils.httpGet(url);
				JSONObject jsonO = new JSONObject(ret1);
				// Expects {"data":{"mocoin":...}}. A missing key throws JSONException, which is
				// caught, and the stored balance stays as it was.
				JSONObject dataObj = jsonO.getJSONObject("data");
				String mCoin = dataObj.getString("mocoin");
				MF_App_Info.getInstance().setMfBalance(mCoin);
				Log.d("mCoin", mCoin + ",");
			} catch (JSONException e) {
				e.printStackTrace();
		}
		}
	}
	
	class PollingThread extends Thread {
		/**
		 * Returns -2 when nothing is stored, and -1 for an empty array or any exception. It
		 * returns 0 whenever the reply parses with an integer code, even a code other than 0 or
		 * -9. In that case polling ends but the stored data stays.
		 */
		public int checkGoogleOrder() {
			int result = -1;

			try {
				Log.e("mPreferences", mPreferences + ",");
				String str_json = mPreferences.getString("google", "");
				Log.e("str_json+++++++", str_json + ",");
				if (str_json.equals("")) { //如果没有保存的谷歌数据
					result = -2;//返回值设置为-2
				} else { //有保存的谷歌数据
					JSONObject obj = new JSONObject(str_json);
					JSONArray dataArray = obj.getJSONArray("dataArray"); //获取前台谷歌数据
					if (dataArray.length() > 0) { //如果前台谷歌数据不为空，说明有谷歌数据需要返回给服务器
						// Only entry 0 is sent. On success all the preferences are cleared, so any
						// later entries are removed too.
						JSONObject a = dataArray.getJSONObject(0);//读取谷歌提交给后台数据
						Iterator<String> it = a.keys();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						while (it.hasNext()) { //遍历所有的键
							String key = (String) it.next().toString(); //取当前key
							// getString turns any JSON value into text, so numbers are sent as
							// their string form.
							String value = a.getString(key); //添加参数名和对应的值
							params.add(new BasicNameValuePair(key, value)); //添加到参数列表中
						}
						
						Log.d("params", params + ",");
						ret = NetUtils.httpPost(Config.GOOGLE_BACKEND_URL, params); //发送通知到服务器
						Log.e("FUCK", "server" + "------" + ret);
						JSONObject jo = new JSONObject(ret);
						int code1 = jo.getInt("code");
						if (code1 == 0 || code1 == -9) {//如果状态码为0或者-9，通知支付结果并清除保存的数据
							Log.d("code:",jo.getInt("code")+ ",");
							DorvaFen.iPay.onDorvafenPay(ret);								
							Log.d("Notification return", ret + ",");
							// commit writes synchronously before the XML file itself is deleted.
							mPreferences.edit().clear().commit();
							File dir = new File(DATA_URL + DorvaFen.context.getPackageName().toString() + "/shared_prefs");
							File file = new File(dir, SHARED_MAIN_XML);
							if (file.exists()) {
								file.delete();
								Log.d("文件删除成功", "文件删除成功");
							}

						}
						return 0 ;						
					}else{//没有数据
						result = -1;
						return result;//返回
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("提交订单-1", "提交订单-1");
			}

			return result;
		}

		public void run() {

			while (true) { //不断循环，向服务器发送请求
				// -2 and -1 both retry at once with no pause, so only a return of 0 ends the loop.
				int code = checkGoogleOrder(); //小于0表示尚未提交成功
				if(code <0){
					continue;//继续循环请求服务器
				}else{//服务器有返回
					break;//退出循环，停止服务
				}
				
			}
			stopSelf(); //停止服务
			Log.e("服务停止", "服务停止");
		}
	}
	
}
