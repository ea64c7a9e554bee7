/*
 * Delivery method model. Its constructor sets HAS_STORE to false, needsAddress to true and
 * blockDeliveryDate to an empty list, so these values stand until something overwrites them.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.DeliveryTimeAdvanced;

import java.util.ArrayList;
import java.util.List;

public class DeliveryJSON {

	public long ID;
	public String NAME;
	public double PRICE;
	public String DESCRIPTION;
	public String SORT;
	public boolean HAS_STORE;
		public List<DeliveryTimeAdvanced> DELIVERY_TIMES;

	public boolean needsAddress;

	public List<String> blockDeliveryDate;

	public DeliveryJSON() {
		HAS_STORE = false;
		needsAddress = true;

		blockDeliveryDate = new ArrayList<>();
	}

}
