/*
 * Concrete ArrayList of DeliveryJSON, giving a non-generic type for a list of deliveries.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class DeliveryList extends ArrayList<DeliveryJSON> {

}
