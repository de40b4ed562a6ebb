/*
 * Holds the server address and the endpoint URLs built from it; each URL is a constant fixed when
 * the class loads, so a different server must be set before the class is first used.
 */
package com.dorvafen.sdk.util;

public class Config {
	// the DorvaFen server; a setting (system property "dorvafen.server")
	public static final String SERVER = System.getProperty("dorvafen.server", "http://127.0.0.1:18765");

	public static String PACKAGE_NAME;

	public static final String loginUrl = SERVER + "/login";
	public static final String payUrl = SERVER + "/pay";
	public static final String threepart_payover_url = SERVER + "/payover";
	public static final String autoLoginUrl = SERVER + "/autologin";
	public static final String ORDERID = SERVER + "/orderid";
	/**
	 * Ends with "?" so query parameters can be appended straight after it.
	 */
	public static final String paySuccessCall = SERVER + "/paysuccess?";
	public static final String GOOGLE_BACKEND_URL = SERVER + "/google";
	public static final String ALI_NOTIFY_URL = SERVER + "/alinotify";
	public static final String AmaVer = SERVER + "/amazon";
}
