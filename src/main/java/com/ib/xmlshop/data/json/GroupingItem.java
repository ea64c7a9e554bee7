/*
 * Title paired with an untyped Gson JsonObject of values, which the empty constructor leaves null.
 */
package com.ib.xmlshop.data.json;

import com.google.gson.JsonObject;

public class GroupingItem {

	public String title;
	public JsonObject values;

	public GroupingItem(){
	}
}
