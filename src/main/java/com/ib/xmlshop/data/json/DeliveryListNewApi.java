/*
 * Wrapper whose delivery list holds raw new API entries before convertToDeliveryJSON.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

public class DeliveryListNewApi {

	public List<DeliveryJSONNewApi> delivery;
}
