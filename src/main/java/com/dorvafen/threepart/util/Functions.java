package com.dorvafen.threepart.util;

import org.json.JSONObject;

public class Functions {
	// the order body: every field of the pay page's payMap but the password
	public static String getPayJson() {
		JSONObject body = new JSONObject(BridgeCode.payMap);
		body.remove("password");
		return body.toString();
	}
}
