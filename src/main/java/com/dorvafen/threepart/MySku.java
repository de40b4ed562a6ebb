/*
 * Keeps the current product SKU in a shared static instance that productId replaces on each call.
 */
package com.dorvafen.threepart;

public class MySku {
	public static MySku instance;
	private String sku;

	private MySku(String sku) {
		this.sku = sku;
	}

	public static void productId(String sku) {
		instance = new MySku(sku);
	}

	public String getSku() {
		return sku;
	}
}
