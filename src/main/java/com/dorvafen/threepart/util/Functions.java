package com.dorvafen.threepart.util;

import org.json.JSONObject;

public class Functions {
	// the order body: every field of the pay page's payMap
	public static String getPayJson() {
		return new JSONObject(BridgeCode.payMap).toString();
	}
}
