/*
 * Request body listing cart items; the constructor starts products as an empty list rather than
 * null.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;
import java.util.List;

public class DeliveryRequestJson {

	public List<CartItem> products;
	
	public DeliveryRequestJson(){
		products = new ArrayList<CartItem>();
	}

}
