/*
 * Callbacks for changes to shown images, to a value's chosen or activated state, and to the
 * resolved SKU.
 */
package com.ib.xmlshop.data.model.skuOptions;

import com.ib.xmlshop.data.json.StockKeepingUnit;

import java.util.List;

public interface ViewControlListener
{
	public void imagesUpdate(List<String> images);
	public void updateValue(FeatureValue val);
	public void skuSelected(StockKeepingUnit sku);
}
