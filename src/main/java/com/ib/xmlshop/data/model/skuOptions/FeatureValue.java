/*
 * One selectable value of a SKU feature, with the ids of the SKUs that carry it and its chosen and
 * choosable flags.
 */
package com.ib.xmlshop.data.model.skuOptions;

import java.util.ArrayList;
import java.util.List;

public class FeatureValue
{
	public String fid;
	public String name;
	public String value;
	public String image;
	public String xmlId;
	public int sort;
	public boolean selected = false;
	public boolean activated = true; 

	public List<Integer> skus =  new ArrayList<Integer>();

	@Override
	public boolean equals(Object object)
	{
		if (!( object instanceof FeatureValue))
			return false;

		// Only the value text is compared, so equal texts from different features count as equal.
		return value.equals(((FeatureValue) object).value);
	}
}
