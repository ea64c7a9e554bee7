/*
 * Filter with id, name and values; the constructor starts values as an empty list rather than
 * null.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;
import java.util.List;

public class FilterJSON {
	
	public String id;
	public String name;
	public List<String> values;
	
	public FilterJSON(){
		values = new ArrayList<String>();
	}
}
