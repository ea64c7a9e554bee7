/*
 * Concrete ArrayList of DeliveryTimeAdvanced, the same element type as
 * DeliveryJSON.DELIVERY_TIMES.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.DeliveryTimeAdvanced;

import java.util.ArrayList;

public class IntervalList extends ArrayList<DeliveryTimeAdvanced>{

}
