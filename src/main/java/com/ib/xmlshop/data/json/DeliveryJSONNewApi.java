/*
 * Raw delivery entry from the new API, with flags kept as strings, which convertToDeliveryJSON
 * turns into a DeliveryJSON. OLD_PRICE, PERIOD and CHECKED are not carried over.
 */
package com.ib.xmlshop.data.json;

public class DeliveryJSONNewApi {

	public long ID = 0;
	public String NAME = "";
	public double PRICE = 0;
	public String OLD_PRICE = "";
	public String PERIOD = "";
	public String DESCRIPTION = "";
	public String SORT = "";
	public String needsAddress = "";

	public String HAS_STORE = "";
	public String CHECKED = "";

	public DeliveryJSON convertToDeliveryJSON(){
		DeliveryJSON deliveryJSON = new DeliveryJSON();

		deliveryJSON.ID = ID;
		deliveryJSON.NAME = NAME;
		deliveryJSON.PRICE = PRICE;
		deliveryJSON.DESCRIPTION = DESCRIPTION;
		deliveryJSON.SORT = SORT;
		// Flags are compared without regard to case: "TRUE", "true", "Y" or "y" give true, and
		// anything else, including empty, gives false.
		if (HAS_STORE.toLowerCase().equals("true") || HAS_STORE.toLowerCase().equals("y")){
			deliveryJSON.HAS_STORE = true;
		}else {
			deliveryJSON.HAS_STORE = false;
		}

		// Unlike DeliveryJSON's constructor default of true, an empty needsAddress here ends up
		// false.
		if (needsAddress.toLowerCase().equals("true") || needsAddress.toLowerCase().equals("y")){
			deliveryJSON.needsAddress = true;
		}else {
			deliveryJSON.needsAddress = false;
		}

		return deliveryJSON;
	}

}
