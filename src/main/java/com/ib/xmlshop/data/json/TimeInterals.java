/*
 * Wraps the delivery time options read from the JSON key deliveryTimeOption; the list stays null
 * until it is set or deserialized.
 */
package com.ib.xmlshop.data.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeInterals {

    @SerializedName("deliveryTimeOption")
    @Expose
    private List<DeliveryTimeOption> deliveryTimeOption = null;

    public List<DeliveryTimeOption> getDeliveryTimeOption() {
        return deliveryTimeOption;
    }

    public void setDeliveryTimeOption(List<DeliveryTimeOption> deliveryTimeOption) {
        this.deliveryTimeOption = deliveryTimeOption;
    }

}
