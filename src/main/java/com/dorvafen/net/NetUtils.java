/*
 * Sends blocking HTTP requests, a GET or a UTF-8 form POST, each with a new DefaultHttpClient, and
 * returns the response body as a string. Each method returns null when the status is not 200 or
 * when any exception is thrown, which is only logged. login also copies the client's cookies into
 * the shared static cookies field before it checks the status.
 */
package com.dorvafen.net;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetUtils {
	/**
	 * Written only by login, with the cookies its client holds after the request; null until login
	 * first gets that far.
	 */
	public static List<Cookie> cookies = null;

	public static String httpGet(String url) {
		String result = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			Log.e("httpRequest e", httpRequest + "");
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.e("httpResponse e", httpResponse + "");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("httpGet e", e + "");

		}
		return result;
	}

	public static String httpPost(String url, List<? extends NameValuePair> params) {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		try {
			// Pairs are form-encoded as UTF-8; for example account "a b" is sent as account=a+b in
			// the body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("httpPost e", e + "");
		}
		return result;
	}

	public static String login(String url, List<NameValuePair> params) {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			// Captured before the status check, so even a non-200 reply replaces the shared list.
			cookies = ((AbstractHttpClient) httpclient).getCookieStore()
					.getCookies();
			for (Cookie cookie : cookies) {
				Log.d("Login",
						"Name=" + cookie.getName()
						+ ", path=" + cookie.getPath() + ", domain=" + cookie.getDomain());
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("login e", e + "");
		}
		return result;
	}
}
