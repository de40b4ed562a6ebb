/*
 * Collects a pay result's code, error message and order id and writes them as a JSON object.
 */
package com.dorvafen.threepart.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBean {
	private int code;
	private String errorMsg;
	private String orderId;

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Code defaults to 0; a null errorMsg or orderId is left out, since org.json's put with a null
	 * value removes the key.
	 */
	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code);
			o.put("errorMsg", errorMsg);
			o.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
