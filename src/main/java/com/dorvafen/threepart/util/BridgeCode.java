/*
 * Shared static state for one pay flow; payMap holds the pay page's fields and is read for the
 * order body and the order id.
 */
package com.dorvafen.threepart.util;

import java.util.HashMap;

public class BridgeCode {
	public static HashMap<String, String> payMap = new HashMap<String, String>();
	public static String order;
	public static String desc;
	public static String money;
	public static String uid;
	public static String sku;
	public static String extraData;
	public static String threepart_payover_url;
	public static boolean isControlled;
}
