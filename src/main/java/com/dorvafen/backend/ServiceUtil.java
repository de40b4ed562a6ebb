/*
 * Helpers for the backend service. One checks by class name whether a service is among the running
 * services. The other appends a purchase entry to a JSON queue in the backend_data preferences and
 * starts polling it. The queue is a single "google" string shaped {"url":...,"dataArray":[...]},
 * the same key PollingService.checkGoogleOrder reads and clears.
 */
package com.dorvafen.backend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvafen.sdk.util.Config;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @detail 服务工具类
 *
 */
public class ServiceUtil {

	/**
	 * 判断服务是否正在运行
	 * @param context 上下文
	 * @param serviceName 服务完整的类名包括包名
	 * @return 服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context,String serviceName) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked, so a service beyond them reports false.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		if(runningService.size() >0){     
		   for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		}
		
		return isWork;
	}
	
	public static void putGoogleData(Context context, Map<String, String> data) {
		try {
			SharedPreferences mPreferences = context.getSharedPreferences(
					"backend_data", Context.MODE_PRIVATE);
			// Seeds an empty structure on first use so that the parsing below always finds
			// dataArray.
			if (!mPreferences.contains("google")) {
				JSONObject obj = new JSONObject();
				Log.d("putGoogleData", "putGoogleData");
				obj.put("url", Config.GOOGLE_BACKEND_URL);
				JSONArray list = new JSONArray();
				obj.put("dataArray", list);
				mPreferences.edit().putString("google", obj.toString())
						.commit();
			}
			String str_json = mPreferences.getString("google", "");
			Log.d("str_json", str_json+",");
			JSONObject obj = new JSONObject(str_json);
			JSONArray list = obj.getJSONArray("dataArray");
			// Each map entry becomes a string field, and its key later becomes a POST parameter
			// name.
			JSONObject temp = new JSONObject();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				temp.put(entry.getKey(), entry.getValue());
			}
			Log.d("temp", temp+",,");
			// Appended at the end, while PollingService sends index 0, so the oldest entry goes
			// first.
			list.put(temp);
			obj.put("dataArray", list);
			mPreferences.edit().putString("google", obj.toString()).commit();
			Log.d("temp obj", obj+",,");
			// The service is created with new, not started through the system, and startGoogleData
			// is called on it directly. Each call starts another PollingThread.
			PollingService ps = new PollingService();
			ps.startGoogleData(context);
		} catch (Exception e) {
			// Any failure is only printed, so the entry may not have been stored.
			e.printStackTrace();
		}
	}
}
