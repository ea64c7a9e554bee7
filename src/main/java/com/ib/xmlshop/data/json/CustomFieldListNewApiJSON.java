/*
 * Wrapper whose fields list holds the new API's raw custom field definitions.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

public class CustomFieldListNewApiJSON {
	
	public List<CustomFieldNewApi> fields;

}
