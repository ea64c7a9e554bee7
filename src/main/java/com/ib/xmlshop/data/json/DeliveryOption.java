/*
 * Pairs a delivery price with a priceFrom threshold; both are plain doubles that default to 0 and
 * are never checked.
 */
package com.ib.xmlshop.data.json;

public class DeliveryOption {

	private double priceFrom;
	private double price;

	public void setPriceFrom(double priceFrom) {
		this.priceFrom = priceFrom;
	}

	public double getPriceFrom() {
		return priceFrom;
	}


	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

}
