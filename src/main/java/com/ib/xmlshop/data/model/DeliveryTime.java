/*
 * Row model for the DeliveryTime table, filled from JSON by Gson and stored through DBFlow. Gson
 * reads the JSON array "deliveryTimeOptions" into deliveryTimeOptionsJson, while the stored String
 * column deliveryTimeOptions is tied to the key "ignore". convertDeliveryTime must run after
 * parsing and before saving to turn that list into the text the column keeps.
 */
package com.ib.xmlshop.data.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ib.xmlshop.data.json.DeliveryTimeOption;
import com.ib.xmlshop.data.json.TimeInterals;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class DeliveryTime extends BaseModel {

	Long GUID;

	Long id;

	Long deliveryId;

	String deliveryTimeDelay;

	String deliveryTimeLastOrder;

	String deliveryFromDay;

	String deliveryToDay;

	/**
	 * Mapped to "ignore" so the incoming options array lands in the list field below instead of
	 * this String.
	 */
	@SerializedName("ignore")
	String deliveryTimeOptions;

	String deliveryHollydays;

	@SerializedName("deliveryTimeOptions")
	List<DeliveryTimeOption> deliveryTimeOptionsJson;

	public Long getId () {
		return id;
	}

	public Long getDeliveryId () {
		return deliveryId;
	}

	public String getDeliveryTimeDelay () {
		return deliveryTimeDelay;
	}

	public String getDeliveryFromDay () {
		return deliveryFromDay;
	}

	public String getDeliveryToDay () {
		return deliveryToDay;
	}

	public String getDeliveryTimeLastOrder() {
       return deliveryTimeLastOrder;
	}

	public String getDeliveryTimeOptions () {
		return deliveryTimeOptions;
	}

	public String getDeliveryHollydays () {
		return deliveryHollydays;
	}

	public List<DeliveryTimeOption> getDeliveryTimeOptionsJson () {
		return deliveryTimeOptionsJson;
	}

	public void setDeliveryId (Long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public void convertDeliveryTime (Gson gson) {

		TimeInterals timeInterals = new TimeInterals();
		timeInterals.setDeliveryTimeOption(this.deliveryTimeOptionsJson);
		deliveryTimeOptions = gson.toJson(timeInterals);

	}
}
