/*
 * Holds one process-wide set of string values, reached through getInstance(), that other code
 * fills and reads through plain getters and setters. LoginActivity's NetAccessRequst writes the
 * call appid, uid and token here after it parses a login reply.
 */
package com.dorvafen.sdk.util;

public class MF_App_Info {
	private String callAppid;
	private String callUid;
	private String callToken;
	private String price;
	private String mfBalance;
	private String mfCount;
	
	private String uid;
	
	/**
	 * Created eagerly when the class loads, so getInstance() never returns null and every caller
	 * shares this one object.
	 */
	private static MF_App_Info instance=new MF_App_Info();
	
	public static MF_App_Info getInstance(){
		return instance;
	}

	public String getCallAppid() {
		return callAppid;
	}

	public String getCallToken() {
		return callToken;
	}

	public String getCallUid() {
		return callUid;
	}

	public String getMfBalance() {
		return mfBalance;
	}

	public String getMfCount() {
		return mfCount;
	}

	public String getPrice() {
		return price;
	}

	public String getUid() {
		return uid;
	}

	

	public void setCallAppid(String callAppid) {
		this.callAppid = callAppid;
	}

	public void setCallToken(String callToken) {
		this.callToken = callToken;
	}

	public void setCallUid(String callUid) {
		this.callUid = callUid;
	}

	public void setMfBalance(String mfBalance) {
		this.mfBalance = mfBalance;
	}

	public void setMfCount(String mfCount) {
		this.mfCount = mfCount;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	
}
