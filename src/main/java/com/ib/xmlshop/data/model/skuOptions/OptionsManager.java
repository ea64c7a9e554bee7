/*
 * Turns an offer's SKU list into ordered features, each holding its distinct values, and keeps the
 * user's choices consistent with the SKUs that exist. Features are ordered by their sort number,
 * and that order is a hierarchy: choosing a value clears the choices of every later feature and
 * recomputes which of their values are still activated, given the choices before them. When every
 * feature has a choice and together they leave exactly one available SKU, that SKU's measure,
 * prices and id are written to the offer. Choices are also mirrored in the offer's selected
 * options map, which sync reads back to restore them.
 */
package com.ib.xmlshop.data.model.skuOptions;

import com.ib.xmlshop.data.json.FeatureImages;
import com.ib.xmlshop.data.json.SkuFeature;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptionsManager
{
	private Offer offer;
	private List<FeatureImages> images;
	/**
	 * Holds the ids of SKUs whose available flag is "Y". Every filter starts from this list, so
	 * unavailable SKUs never satisfy a choice, although their feature values still appear.
	 */
	private List<Integer> allSkus = new ArrayList<Integer>();
	private Map<Integer, StockKeepingUnit> skus = new HashMap<>();
	/**
	 * Maps feature id to its aggregate, in ascending sort order once init has run.
	 */
	public LinkedHashMap<String, SkuAggregateFeature> features = new LinkedHashMap<String, SkuAggregateFeature>();
	private ViewControlListener listener;
	/**
	 * Forwards events to the outer listener only when one is set, so the rest of the class can
	 * notify without checking.
	 */
	private ViewControlListener innerListener = new ViewControlListener()
	{
		@Override
		public void imagesUpdate(List<String> images)
		{
			if(OptionsManager.this.listener != null)
			{
				OptionsManager.this.listener.imagesUpdate(images);
			}
		}

		@Override
		public void updateValue(FeatureValue val)
		{
			if(OptionsManager.this.listener != null)
			{
				OptionsManager.this.listener.updateValue(val);
			}
		}

		@Override
		public void skuSelected(StockKeepingUnit sku)
		{
			if(OptionsManager.this.listener != null)
			{
				OptionsManager.this.listener.skuSelected(sku);
			}
		}
	};

	public OptionsManager(Offer offer)
	{
		this.offer = offer;
		init();
	}

	private void init()
	{
		images = offer.getAdvancedOptions().options.images;

		for(StockKeepingUnit stockKeepingUnit : offer.getAdvancedOptions().options.sku)
		{
			skus.put(stockKeepingUnit.id, stockKeepingUnit);
		}

		// Feature values are added in the HashMap's iteration order of SKU ids, and that order
		// becomes the order of each feature's values map.
		Iterator it = skus.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry                             pair  = (Map.Entry) it.next();
			StockKeepingUnit stockKeepingUnit = (StockKeepingUnit) pair.getValue();

			if("Y".equals(stockKeepingUnit.available))
				allSkus.add(stockKeepingUnit.id);

			if(stockKeepingUnit.features != null)
			{
				for(SkuFeature skuFeature : stockKeepingUnit.features)
				{
					saveFeature(skuFeature, stockKeepingUnit);
				}
			}
		}

		ArrayList<SkuAggregateFeature> sortable = new ArrayList<SkuAggregateFeature>(features.values());

		// Collections.sort is stable, so features with equal sort numbers keep the order in which
		// they were first seen.
		Collections.sort(sortable, new Comparator<SkuAggregateFeature>() {
			@Override
			public int compare(SkuAggregateFeature lhs, SkuAggregateFeature rhs)
			{
				return Integer.compare(lhs.sort, rhs.sort);
			}
		});

		// Clearing and refilling the map rebuilds it in sorted order, because a LinkedHashMap
		// keeps insertion order.
		features.clear();

		for(SkuAggregateFeature feature : sortable)
		{
			features.put(feature.fid, feature);
		}
	}

	private void saveFeature(SkuFeature skuFeature, StockKeepingUnit stockKeepingUnit)
	{
		SkuAggregateFeature currentFeature = features.get(skuFeature.id);

		if(currentFeature == null)
		{
			currentFeature = new SkuAggregateFeature();
			currentFeature.fid = skuFeature.id;
			currentFeature.name = skuFeature.name;
			// The feature's name and sort come from the first SKU seen; a non-numeric sort throws
			// NumberFormatException.
			currentFeature.sort = Integer.parseInt(skuFeature.sort);
		}

		FeatureValue currentValue = currentFeature.values.get(skuFeature.value);

		if(currentValue == null)
		{
			currentValue = new FeatureValue();
		}

		// Each SKU carrying this value overwrites these fields, so the last one wins, while skus
		// keeps growing; for example, SKUs 5 and 9 that both have value "red" give one value with
		// skus [5, 9].
		currentValue.fid = skuFeature.id;
		currentValue.name = skuFeature.name;
		currentValue.skus.add(stockKeepingUnit.id);
		currentValue.xmlId = skuFeature.xmlId;
		currentValue.image = skuFeature.image;
		currentValue.value = skuFeature.value;
		currentValue.sort = Integer.valueOf(skuFeature.sort);

		currentFeature.values.put(currentValue.value, currentValue);
		features.put(skuFeature.id, currentFeature);
	}

	// Narrows available SKUs by the selections of the features preceding the given value's feature
	private List<Integer> filterSkus(FeatureValue featureValue)
	{
		List<Integer>     result = new ArrayList<Integer>(allSkus);
		boolean           isAfter = false;
		Iterator          it      = features.entrySet().iterator();

		while(it.hasNext())
		{
			Map.Entry                              pair   = (Map.Entry) it.next();
			SkuAggregateFeature aggregateFeature  = (SkuAggregateFeature) pair.getValue();

			if(aggregateFeature == null)
				continue;

			// Once the value's own feature is reached, isAfter stays true, so that feature and all
			// later ones are ignored. For example, with colour before size, colour chosen with
			// skus [1, 2] and available [1, 2, 3], a size value is checked against [1, 2].
			if
					(aggregateFeature.fid.equals(featureValue.fid))
			{
				isAfter = true;
			}

			if(aggregateFeature.selectedValue != null && !isAfter)
			{
				// Removing from the end keeps the indexes still to be visited from shifting.
				for(int i = result.size() - 1; i >= 0; i--)
				{
					if(!aggregateFeature.selectedValue.skus.contains(result.get(i)))
					{
						result.remove(i);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns true when at least one SKU carrying the value survives the filter, meaning the value
	 * can still lead to an available SKU.
	 */
	private boolean checkValue(FeatureValue featureValue, List<Integer> filteredSkus)
	{
		for(Integer skuId : featureValue.skus)
		{
			if(filteredSkus.contains(skuId))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Intersects the choices of all features with the available SKUs. Returns null while any
	 * feature lacks a choice or when zero or several SKUs remain; otherwise returns the single id.
	 * With no features at all, a lone available SKU is returned.
	 */
	public Integer calculateSku()
	{
		List<Integer> result = new ArrayList<Integer>(allSkus);
		Iterator it = features.entrySet().iterator();

		while(it.hasNext())
		{
			Map.Entry                              pair   = (Map.Entry) it.next();
			SkuAggregateFeature aggregateFeature = (SkuAggregateFeature) pair.getValue();

			if(aggregateFeature.selectedValue == null)
			{
				return null;
			} else
			{
				for(int i = result.size() - 1; i >= 0; i--)
				{
					if(!aggregateFeature.selectedValue.skus.contains(result.get(i)))
					{
						result.remove(i);
					}
				}
			}

		}

		if(result.size() == 1)
		{
			return result.get(0);
		}

		return null;
	}

	public void selectValue(String featureId, FeatureValue value)
	{
		// Deactivated values cannot be chosen, and choosing the current value again does nothing.
		if(!value.activated)
		{
			return;
		}

		SkuAggregateFeature aggregateFeature = features.get(featureId);

		if(aggregateFeature != null)
		{
			if(aggregateFeature.selectedValue != null)
			{
				if(value.value.equals(aggregateFeature.selectedValue.value))
				{
					return;
				}

				// The previous choice is unmarked and reported before the new one takes its place.
				aggregateFeature.selectedValue.selected = false;

				innerListener.updateValue(aggregateFeature.selectedValue);
			}

			// The new choice must be stored before updateDependantFeatures runs, because
			// filterSkus reads it when deciding which later values stay activated.
			aggregateFeature.selectedValue = value;
			value.selected = true;

			// The key is the feature name copied into the value, which is what sync and
			// requestUnselectedOptions look up.
			offer.getSelectedOptions().put(value.name, value.value);

			updateDependantFeatures(value);

			innerListener.updateValue(aggregateFeature.selectedValue);

			Integer skuId = calculateSku();

			if(skuId != null)
			{
				StockKeepingUnit finalSku = skus.get(skuId);

				if(finalSku != null)
				{
					offer.setMeasure(finalSku.measure);

					if(finalSku.arPrice != null && !finalSku.arPrice.isEmpty())
					{
						// Prices come from the first two arPrice entries. A non-positive main or
						// second price is set to null, while a non-positive old price falls back
						// to the offer's own old price.
						if(finalSku.arPrice.get(0).price > 0.0)
							offer.setSelectedPrice(Double.toString(finalSku.arPrice.get(0).price));
						else
							offer.setSelectedPrice(null);


						if(finalSku.arPrice.get(0).oldPrice > 0.0)
							offer.setSelectedOldPrice(Double.toString(finalSku.arPrice.get(0).oldPrice));
						else
							offer.setSelectedOldPrice(offer.getFirstOldPriceFromArPriceWithCurrency());


						if(finalSku.arPrice.size() > 1 && finalSku.arPrice.get(1)!= null && finalSku.arPrice.get(1).price > 0.0)
							offer.setSelectedSecondPrice(Double.toString(finalSku.arPrice.get(1).price));
						else
							offer.setSelectedSecondPrice(null);


						if(finalSku.arPrice.size() > 1 && finalSku.arPrice.get(1)!= null && finalSku.arPrice.get(1).oldPrice > 0.0)
							offer.setSelectedSecondOldPrice(Double.toString(finalSku.arPrice.get(1).oldPrice));
						else
							offer.setSelectedSecondOldPrice(offer.getSecondOldPriceWithCurrency());


					}
					else
					{
						offer.setSelectedPrice(null);
						offer.setSelectedOldPrice(null);
						offer.setSelectedSecondPrice(null);
						offer.setSelectedSecondOldPrice(null);
					}

					innerListener.skuSelected(finalSku);
				}

				// The resolved id is kept under "id"; updateDependantFeatures removes it again
				// when a later choice is cleared.
				offer.getSelectedOptions().put("id", skuId.toString());
			}

			// Images are updated whenever a value is chosen, even if no SKU is resolved yet.
			updateImages(value);
		}
	}

	private void updateImages(FeatureValue value)
	{
		if(images != null && images.size() > 0)
		{
			if(value.xmlId != null)
			{
				for(FeatureImages image : images)
				{
					// Uses the first image set that matches both the value's feature and its xml
					// id, and stops there even if that set is empty; a value with no xml id leaves
					// the images unchanged.
					if(image.fId.equals(value.fid))
					{
						if(image.xmlId.equals(value.xmlId))
						{
							if(image.images != null && image.images.size() > 0)
								innerListener.imagesUpdate(image.images);
							break;
						}
					}
				}
			}
		}
	}

	private void checkTopRow()
	{
		// Needs at least one feature, since next() throws on an empty map. The first feature has
		// no earlier choices for filterSkus to apply, so a value is activated exactly when it has
		// an available SKU.
		Map.Entry<String, SkuAggregateFeature> entry = (Map.Entry<String, SkuAggregateFeature>) features.entrySet().iterator().next();

		SkuAggregateFeature aggregateFeature = entry.getValue();

		for(FeatureValue featureValue: aggregateFeature.values.values())
		{
			List<Integer> filteredSkus = filterSkus(featureValue);

			if(checkValue(featureValue, filteredSkus))
			{
				featureValue.activated = true;
			} else
			{
				featureValue.activated = false;
			}

			innerListener.updateValue(featureValue);
		}
	}

	private void updateDependantFeatures(FeatureValue value)
	{
		Iterator                           it = features.entrySet().iterator();
		boolean passed = false;

		while(it.hasNext())
		{
			Map.Entry<String, SkuAggregateFeature> entry = (Map.Entry<String, SkuAggregateFeature>) it.next();

			// Features before the changed one are left alone, and the changed feature itself is
			// skipped.
			if(entry.getValue().fid.equals(value.fid))
			{
				passed = true;
				continue;
			}

			if(passed)
			{
				FeatureValue selected = entry.getValue().selectedValue;

				// A later choice is removed from its value, from the offer's options and from the
				// resolved "id", because it was made under the old choice.
				if(selected != null)
				{
					selected.selected = false;
					innerListener.updateValue(selected);

					offer.getSelectedOptions().remove(entry.getValue().selectedValue.name);
					offer.getSelectedOptions().remove("id");

					entry.getValue().selectedValue = null;
				}

				// Each later value is then activated or deactivated against the choices made
				// before its own feature.
				for(FeatureValue featureValue: entry.getValue().values.values())
				{
					List<Integer> filteredSkus = filterSkus(featureValue);

					if(checkValue(featureValue, filteredSkus))
					{
						featureValue.activated = true;
					} else
					{
						featureValue.activated = false;
					}

					innerListener.updateValue(featureValue);
				}
			}

		}
	}

	public void sync()
	{
		// The first feature's activated flags are refreshed before restoring, because selectValue
		// ignores deactivated values.
		checkTopRow();

		HashMap<String, String>                skuOptions = offer.getSelectedOptions();
		int                                    index = 0;
		// availableFeatures counts activated values across all features visited so far, not per
		// feature.
		int                                    availableFeatures = 0;

		for(Map.Entry<String, SkuAggregateFeature> entry : features.entrySet())
		{
			FeatureValue lastAvailable = null;
			boolean      selected  = false;

			for(FeatureValue featureValue: entry.getValue().values.values())
			{
				if(featureValue.activated)
				{
					if(lastAvailable == null)
					{
						lastAvailable = featureValue;
					}

					availableFeatures++;
				}

				// Restores a saved choice when the offer's options map holds this value's text
				// under its feature name.
				if(skuOptions != null && featureValue.value != null)
				{
					String selectedVal = skuOptions.get(featureValue.name);

					if(featureValue.value.equals(selectedVal))
					{
						selectValue(featureValue.fid, featureValue);
						selected = true;
					}
				}
			}

			// Without a restored choice, the first activated value is picked when the running
			// count is exactly 1 or when this is the first of several features. For example, the
			// first of two features with active values "S" and "M" and nothing saved selects "S".
			if(!selected && ((availableFeatures == 1) || (index == 0 && features.size() > 1)) && lastAvailable != null)
			{
				// All values of a feature share its fid, so the first value's fid is the feature
				// id.
				selectValue(entry.getValue().values.values().iterator().next().fid, lastAvailable);
			}

			index++;
		}
	}

	public void setListener(ViewControlListener linstener)
	{
		this.listener = linstener;
	}

	public void removeListener()
	{
		this.listener = null;
	}

	/**
	 * Lists, in feature order, the names of features that have no entry in the offer's selected
	 * options.
	 */
	public List<String> requestUnselectedOptions()
	{
		List<String>     emptyResult    = new ArrayList<>();
		HashMap<String, String> selectedOptions      = offer.getSelectedOptions();
		for(Map.Entry<String, SkuAggregateFeature> entry : features.entrySet())
		{
			String name = selectedOptions.get(entry.getValue().name);
			if (name == null)
				emptyResult.add(entry.getValue().name);
		}
		return emptyResult;
	}
}
