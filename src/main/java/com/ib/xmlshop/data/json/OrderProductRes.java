/*
 * Holds one line item of a past order, the element type of OrderHistoryRes.ORDER_ITEMS. PRODUCT_ID
 * is an int, while the prices, quantity, order id and SKU id stay strings, so callers must parse
 * them before doing arithmetic.
 */
package com.ib.xmlshop.data.json;

public class OrderProductRes {
	
	int PRODUCT_ID;
	String PRODUCT_SKU_ID;
	String ORDER_ID;	
	String NAME;
	String DISCOUNT_PRICE;
	String PRICE;
	String QUANTITY;
	public void setOrderID(String orderID) {
		ORDER_ID = orderID;
	}
	public String getOrderID() {
		return ORDER_ID;
	}
	public void setProductID(int productID) {
		PRODUCT_ID = productID;
	}
	public int getProductID() {
		return PRODUCT_ID;
	}
	public void setName(String name) {
		NAME = name;
	}
	public String getName() {
		return NAME;
	}
	public void setPrice(String price) {
		PRICE = price;
	}
	public String getPrice() {
		return PRICE;
	}
	public void setQuantity(String quantity) {
		QUANTITY = quantity;
	}
	public String getQuantity() {
		return QUANTITY;
	}
	public void setDiscountPrice(String discountPrice) {
		this.DISCOUNT_PRICE = discountPrice;
	}
	public String getDiscountPrice() {
		return DISCOUNT_PRICE;
	}


	/**
	 * getPRODUCT_SKU and setPRODUCT_SKU read and write the PRODUCT_SKU_ID field.
	 */
	public String getPRODUCT_SKU() {
		return PRODUCT_SKU_ID;
	}

	public void setPRODUCT_SKU(String productSkuId) {
		this.PRODUCT_SKU_ID = productSkuId;
	}
}
