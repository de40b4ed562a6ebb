// Stand-in for Facebook's App Events logger (an ad service, not rebuilt here): it logs what it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";
	private final String appId;

	private AppEventsLogger(String appId) {
		this.appId = appId;
	}

	public static void activateApp(Context context, String appId) {
		Log.i(TAG, "activateApp " + appId);
	}

	public static AppEventsLogger newLogger(Context context, String appId) {
		return new AppEventsLogger(appId);
	}

	public void logEvent(String eventName) {
		Log.i(TAG, "logEvent " + appId + " " + eventName);
	}
}
