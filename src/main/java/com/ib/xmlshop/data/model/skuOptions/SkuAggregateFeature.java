/*
 * Groups one feature's distinct values by value text, with its current choice and sort number.
 */
package com.ib.xmlshop.data.model.skuOptions;

import java.util.LinkedHashMap;

public class SkuAggregateFeature
{
	public LinkedHashMap<String, FeatureValue> values = new LinkedHashMap<String, FeatureValue>();
	public FeatureValue selectedValue;
	public String fid;
	public String name;
	public int sort;
}
