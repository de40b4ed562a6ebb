package com.google.billing.utils;

public class EntityValue {

	public String accout;//交易账户
	public String producName;//产品名称
	public String productNum;//产品描述
	public String dealPrce;//成交价格
	public String ordederId;//交易ID
	public String appid;//appid
	public String extInfo;
	
	
	public static EntityValue instance = new EntityValue();
	public static EntityValue getInstace(){
		return instance;
	}
	

	/**
	 * @return the accout
	 */
	public String getAccout() {
		return accout;
	}

	/**
	 * @param accout the accout to set
	 */
	public void setAccout(String accout) {
		this.accout = accout;
	}

	/**
	 * @return the productNum
	 */
	public String getProductNum() {
		return productNum;
	}

	/**
	 * @param productNum the productNum to set
	 */
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	/**
	 * @return the dealPrce
	 */
	public String getDealPrce() {
		return dealPrce;
	}

	/**
	 * @param dealPrce the dealPrce to set
	 */
	public void setDealPrce(String dealPrce) {
		this.dealPrce = dealPrce;
	}

	/**
	 * @return the ordederId
	 */
	public String getOrdederId() {
		return ordederId;
	}

	/**
	 * @param ordederId the ordederId to set
	 */
	public void setOrdederId(String ordederId) {
		this.ordederId = ordederId;
	}

	/**
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param appid the appid to set
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the extInfo
	 */
	public String getExtInfo() {
		return extInfo;
	}

	/**
	 * @param extInfo the extInfo to set
	 */
	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * @return the producName
	 */
	public String getProducName() {
		return producName;
	}

	/**
	 * @param producName the producName to set
	 */
	public void setProducName(String producName) {
		this.producName = producName;
	}
	
	
}
