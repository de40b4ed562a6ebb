/*
 * Parses one JSON purchase record into fields that the getters read back. It also keeps the latest
 * raw record in a static field shared by every instance.
 */
package com.dorvafen.backend;

import android.util.Log;

import org.json.JSONObject;

public class AmazonPurchase {


	boolean testTransaction;
	String productId;
	String productType;
	String receiptId;
	long purchaseDate;
	long cancelDate;
	String parentProductId;
	static String amaOrderInfo;
	
	public AmazonPurchase(String data) {
		try{
			// Stored before parsing, so the raw text is kept even when parsing fails. Each new
			// instance replaces the value that getAmaOrderInfo returns.
			amaOrderInfo = data;
			JSONObject jo = new JSONObject(data.toString());
			// getString throws when a key is missing, and the empty catch swallows it. This field
			// and every later one then stay at null, 0 or false.
			receiptId = jo.getString("receiptId");
			productType = jo.getString("productType");
			productId = jo.getString("productId");
			// optLong and optBoolean return 0 or false for an absent key, so a date of 0 means
			// none was sent.
			purchaseDate = jo.optLong("purchaseDate");
			cancelDate = jo.optLong("cancelDate");
			testTransaction = jo.optBoolean("testTransaction");
			Log.e("receiptId", receiptId + ",");
			Log.e("productType", productType + ",");
			Log.e("productId", productId + ",");
			Log.e("purchaseDate", purchaseDate + ",");
			Log.e("cancelDate", cancelDate + ",");
			Log.e("testTransaction", testTransaction + ",");
		}catch(Exception e){
		}
            
	}
	
	public boolean getTransaction(){			
	       return testTransaction;
	        	
	}
	public String getproductId(){	
		return productId;
	}

	public String getproductType(){		
       return productType;
        	
	}
	public String getreceptId(){		
	       return receiptId;
	        	
    }
	public long getpuchaseDate(){		
	       return purchaseDate;
	        	
    }
	public long getcancelData(){		
	       return cancelDate;
	        	
    }
     
   public static String getAmaOrderInfo(){
    	return amaOrderInfo ;
   }
	
}
