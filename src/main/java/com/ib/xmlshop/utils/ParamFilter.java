/*
 * Builds, stores and applies a product-offer filter made of a saved Filters record plus FilterSet
 * rows for each parameter choice. A factory either creates a new record for a category or vendor,
 * or loads a stored one and refills the selected sales notes, parameter values and numeric ranges
 * from it. initParameters loads the matching offers and scans them for price bounds, sales notes,
 * parameter values and numeric ranges. filter then keeps the offers that pass every active check,
 * and getFilteredCount narrows the available values to those offers. save and saveForRotation
 * write the selections back, first deleting the record's old FilterSet rows.
 */
package com.ib.xmlshop.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ib.xmlshop.data.json.FilterJSON;
import com.ib.xmlshop.data.json.FilterJSONList;
import com.ib.xmlshop.data.model.FilterSet;
import com.ib.xmlshop.data.model.Filters;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.Range;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.FilterRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ParamFilter {
	private Filters data;
	/**
	 * salesNotes collects each distinct note found in the scanned offers, and selectedNotes holds
	 * the chosen ones; an offer passes filter if its notes contain at least one chosen note.
	 */
	private LinkedHashSet<String> salesNotes = new LinkedHashSet<String>();
	private LinkedHashSet<String> selectedNotes = new LinkedHashSet<String>();
	/**
	 * These observed bounds start at 0 and only widen in extractValues, so minPrice stays 0 unless
	 * some offer's price is below zero.
	 */
	private double minPrice = 0;
	private double maxPrice = 0;
	/**
	 * Both maps are keyed by parameter name: parameters holds the values seen in offers, and
	 * selectedParameters holds the values the user chose.
	 */
	private HashMap<String, LinkedHashSet<String>> parameters = new HashMap<>();
	private HashMap<String, LinkedHashSet<String>> selectedParameters = new HashMap<>();
	/**
	 * Holds "number" or "list" as decided in extractValues, or the stored type copied back in
	 * restoreSavedParams.
	 */
	private HashMap<String, String> parameterType = new HashMap<>();
	/**
	 * rangeMap holds the numeric spread of each parameter across the scanned offers, and
	 * selectedRange holds the chosen bounds. A name found in selectedRange is saved only as a
	 * range row.
	 */
	private HashMap<String, Range> rangeMap = new HashMap<>();
	private HashMap<String, Range> selectedRange = new HashMap<>();
	/**
	 * Filled by getOffers through initParameters. Before that it is null, so filter returns an
	 * empty list and getFilteredCount returns 0.
	 */
	private List<Offer> offers;
	/**
	 * Loaded once when the object is built. For a legal-entity user, scanning and filtering both
	 * use getAdditionalPrice instead of getPrice.
	 */
	User user = UsersRepository.getUserfromDatabase();

	private void setData(Filters data) {
		this.data = data;
	}

	//set filter by category id
	public static ParamFilter newInstanceByCategory(long id, long parentId) {
		Timber.v("NEW FILTER BY CATEGORY");
		ParamFilter paramFilter = new ParamFilter();
		Filters filter = new Filters();
		filter.setCategoryId(id);
		filter.setParent(parentId);
		filter.save();
		paramFilter.setData(filter);
		return paramFilter;
	}

	public  static ParamFilter newInstanceByVendor(String vendor) {
		ParamFilter paramFilter = new ParamFilter();
		Filters filter = new Filters();
		filter.setVendor(vendor);
		filter.save();
		paramFilter.setData(filter);
		return paramFilter;
	}

	//set filter by filter id
	public static ParamFilter newInstanceByFilterId(long id) {
		Timber.v("NEW FILTER BY ID");
		ParamFilter paramFilter = new ParamFilter();
		paramFilter.setData(FilterRepository.getFiltersId(id));
		// Selected notes come from the loaded record, and the value and range choices come from
		// the FilterSet rows stored under the same id.
		paramFilter.restoreSavedParams(id);


		return paramFilter;
	}

	/**
	 * Restores the selections of filterId, or of id when filterId is 0, and then gives the record
	 * the id id. For example, (7, 3) restores record 3's rows, and a later save deletes and
	 * rewrites the rows of 7.
	 */
	public static ParamFilter newInstanceByFilterId(long id, long filterId) {
		ParamFilter paramFilter = new ParamFilter();
		if (filterId == 0) {
			filterId = id;
		}

		Filters data = FilterRepository.getFiltersId(filterId);

		paramFilter.setData(data);
		paramFilter.restoreSavedParams(filterId);

		data.setId(id);
		return paramFilter;
	}

	/**
	 * Works like save, but persists a Filters built from data rather than data itself, and returns
	 * that record's id, which newInstanceByFilterId can load later.
	 */
	public long saveForRotation() {
		Filters filter = new Filters(data);
		if(selectedNotes != null) {
			// Joins the notes with ";" in insertion order, the same separator restoreSavedParams
			// splits on. For example, {"A","B"} gives "A;B", and an empty set gives "".
			String s = "";
			for(String l : selectedNotes) {
				if(s.isEmpty()) {
					s = l;
				} else {
					s += ";" + l;
				}
			}
			filter.setSalesNotesList(s);
		}

		filter.save();

		// Old rows are deleted first so that a parameter deselected since the last save leaves no
		// row behind.
		FilterRepository.deleteFiltersSet(filter.getId());

		for(Map.Entry<String, LinkedHashSet<String>> entry : selectedParameters.entrySet()) {
			// A parameter that also has a selected range is written once, as a range row in the
			// next loop.
			if(selectedRange.containsKey(entry.getKey())) {
				continue;
			}

			for (String value : entry.getValue()) {
				FilterSet s = new FilterSet();
				s.setFilterId(filter.getId());
				s.setKey(entry.getKey());
				s.setValue(value);
				s.setType(parameterType.get(entry.getKey()));

				s.save();
			}
		}

		// Each range becomes one row with min and max but no value. restoreSavedParams rebuilds it
		// only if its type is not "list" and min or max is above 0.
		for(Map.Entry<String, Range> entry : selectedRange.entrySet()) {
			FilterSet s = new FilterSet();
			s.setFilterId(filter.getId());
			s.setKey(entry.getKey());
			{
				Range r = entry.getValue();
				if(r != null) {
					s.setMax(r.max);
					s.setMin(r.min);
				}
			}
			s.setType(parameterType.get(entry.getKey()));
			s.save();
		}

		return filter.getId();
	}

	/**
	 * Writes the selections into data itself. Unlike saveForRotation, value rows here also carry
	 * the parameter's observed rangeMap bounds when it has any.
	 */
	public void save() {
		if(selectedNotes != null) {
			String s = "";
			for(String l : selectedNotes) {
				if(s.isEmpty()) {
					s = l;
				} else {
					s += ";" + l;
				}
			}
			data.setSalesNotesList(s);
		}


		if(data !=null) {
			data.save();
		}

		FilterRepository.deleteFiltersSet(data.getId());
		for(Map.Entry<String, LinkedHashSet<String>> entry : selectedParameters.entrySet()) {
			if(selectedRange.containsKey(entry.getKey())) {
				continue;
			}

			for (String value : entry.getValue()) {
				FilterSet s = new FilterSet();
				s.setFilterId(data.getId());
				s.setKey(entry.getKey());
				s.setValue(value);
				Timber.v("SETTING VALUE " + entry.getKey() + " " + entry.getValue());
				// Copies the observed spread across offers, not a user choice, onto each value
				// row.
				Range range = rangeMap.get(entry.getKey());
				if(range != null) {
					s.setMax(range.max);
					s.setMin(range.min);
				}
				s.setType(parameterType.get(entry.getKey()));
				s.save();
			}
		}

		for(Map.Entry<String, Range> entry : selectedRange.entrySet()) {
			FilterSet s = new FilterSet();
			s.setFilterId(data.getId());
			s.setKey(entry.getKey());

			{
				Range r = entry.getValue();
				if(r != null) {
					s.setMax(r.max);
					s.setMin(r.min);
				}
			}
			s.setType(parameterType.get(entry.getKey()));
			s.save();
		}
	}

	public LinkedHashSet<String> getChosenSalesNotes() {
		return selectedNotes;
	}

	public LinkedHashSet<String> getSalesNotes() {
		return salesNotes;
	}

	public void selectSalesNote(String note) {
		selectedNotes.add(note);
	}

	public void deselectSalesNote(String note) {
		selectedNotes.remove(note);
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public long getDataId() {
		return data.getId();
	}

	public long getCategoryId() {
		return data.getCategoryId();
	}

	public long getParentId() {
		return data.getParent();
	}

	/**
	 * The selected price bounds live in the Filters record, while getMinPrice and getMaxPrice
	 * return the bounds observed in the offers.
	 */
	public double getSelectedMinPrice() {
		return data.getMinPrice();
	}

	public double getSelectedMaxPrice() {
		return data.getMaxPrice();
	}

	public void setSelectedMaxPrice(double max) {
		data.setMaxPrice(max);
	}

	public void setSelectedMinPrice(double min) {
		data.setMinPrice(min);
	}

	public String getVendor() {
		return data.getVendor();
	}

	public boolean isSalesNotesFiltered(){
		return data.isSalesNotes();
	}

	public void setFilterSalesNotes(boolean status) {
		data.setSalesNotes(status);
	}

	public boolean isPriceFiltered() {
		return data.isPriceFilter();
	}

	public void setFilterPrice(boolean status) {
		data.setPriceFilter(status);
	}

	public boolean isParametersFiltered() {
		return data.isParameterFilter();
	}

	public void setParametersFiltered(boolean status) {
		data.setParameterFilter(status);
	}

	public boolean isSaleFiltered() {
		return data.isSale();
	}

	public void setSaleFiltered(boolean status) {
		data.setSale(status);
	}

	/**
	 * Returns the live map, so a caller's changes alter this filter's state directly.
	 */
	public HashMap<String, LinkedHashSet<String>> getSelectedParameters() {
		return selectedParameters;
	}

	public void setSelectedParameters(HashMap<String, LinkedHashSet<String>> selectedParameters) {
		this.selectedParameters = selectedParameters;
	}

	public Set<String> getParameterNames() {
		return parameters.keySet();
	}

	public HashMap<String, LinkedHashSet<String>> getParametersMap() {
		return parameters;
	}

	public LinkedHashSet<String> getValues(String parameterName) {
		return parameters.get(parameterName);
	}

	/**
	 * True once extraction, or the narrowing in getFilteredCount, has left at least one parameter
	 * name.
	 */
	public boolean isParamsEnabled() {
		return parameters.size()>0;
	}

	public String getType(String param) {
		return parameterType.get(param);
	}

	/**
	 * Never returns null. An unknown name gives a fresh empty set that is not stored in the map.
	 */
	public LinkedHashSet<String> getSelectedParameter(String name) {
		LinkedHashSet<String> p = selectedParameters.get(name);
		if(p==null) {
			return new LinkedHashSet<>();
		}

		return p;
	}

	/**
	 * An empty set removes the selection. Otherwise a copy is stored, so later edits to the
	 * caller's set do not leak in.
	 */
	public void saveSelectedParameter(String paramName, LinkedHashSet<String> values) {
		if(values.size() == 0) {
			selectedParameters.remove(paramName);
		} else {
			selectedParameters.put(paramName, new LinkedHashSet<>(values));
		}
	}

	public Range getRange(String name) {
		return rangeMap.get(name);
	}

	public void setRange(String name, Range range) {
		rangeMap.put(name, range);
	}

	public Range getSelectedRange(String name) {
		return selectedRange.get(name);
	}

	public void setSelectedRange(String name, Range range) {
		selectedRange.put(name, range);
	}

	public void removeSelectedRange(String name) {
		selectedRange.remove(name);
	}

	/**
	 * Null or empty values are ignored, so a restored range row with no value adds no value entry.
	 */
	public void addSelectedParameter(String parameter, String value) {
		if(TextUtils.isEmpty(value)) {
			return;
		}

		LinkedHashSet<String> p = selectedParameters.get(parameter);
		if(p ==null) {
			p = new LinkedHashSet<>();
		}

		p.add(value);
		selectedParameters.put(parameter, p);
	}

	/**
	 * Has a side effect: filters the offers loaded by initParameters, then rebuilds parameters
	 * from the surviving offers before returning their count.
	 */
	public int getFilteredCount() {
		List<Offer> filtered = filter(offers);
		reExtractFilters(filtered);
		return filtered.size();
	}

	//metoda filtrująca wybrane oferty
	public List<Offer> filter(List<Offer> offers) {

		// When offers is null, the loop is skipped and an empty list comes back.
		List<Offer> filteredOffers = new ArrayList<>();

		Gson gson = new Gson();

		if(offers != null) {
			for(Offer offer : offers) {
				double price;
				if(user != null && user.isLegalEntity()) {
					price = offer.getAdditionalPrice();
				} else {
					price = offer.getPrice();
				}

				// The price bounds apply only when the selected maximum is above 0. With min 10
				// and max 50, a price of 60 is dropped; with max 0, every price passes.
				if (data.getMaxPrice()>0 && (price < data.getMinPrice() || price > data.getMaxPrice())) {
					continue;
				}

				// The sale filter keeps only offers that have a non-empty old price.
				if (data.isSale() && TextUtils.isEmpty(offer.getOldPrice())) {
					continue;
				}

				// Matching is a case-insensitive substring test on trimmed text, and one hit is
				// enough: the note "free" matches "Free delivery". An offer with no notes fails.
				if (selectedNotes != null && !selectedNotes.isEmpty()) {
					if(TextUtils.isEmpty(offer.getSalesNotes())) {
						continue;
					}
					boolean containsNote = false;
					for(String note : selectedNotes) {
						Timber.v(offer.getSalesNotes().trim() + "|" + note.trim());
						if(offer.getSalesNotes().trim().toLowerCase().contains(note.trim().toLowerCase())) {
							containsNote = true;
						}
					}

					if(!containsNote) {
						continue;
					}
				}

				boolean paramCheck = true;
				if ((selectedParameters != null && !selectedParameters.isEmpty()) || (selectedRange != null && !selectedRange.isEmpty())) {

					// Reuses the params cached by extractValues. Otherwise the JSON is parsed on
					// every call without being cached.
					FilterJSONList plist = offer.params;
					if(plist == null) {
						plist = gson.fromJson(offer.getProductFilters(), FilterJSONList.class);
					}

					if((selectedParameters == null || selectedParameters.size() == 0) && (selectedRange.size() == 0)) {
						paramCheck = true;
						Timber.v("PARAMCHECK == true");
					} else if (plist != null && plist.size() > 0) {
						paramCheck = checkSelectedParams(plist);
					} else {
						paramCheck = false;
					}
				}

				if(paramCheck) {
					filteredOffers.add(offer);
				}

			}
		}
		return filteredOffers;
	}

	@Override
	public String toString() {
		// Prints the selected maximum before the minimum, then the category id and the record id.
		String description =
			"Filter:" + data.getMaxPrice() + " " + data.getMinPrice() + " " + data.getCategoryId() + " " + data.getId();

		return description;
	}

	/**
	 * Wipes the in-memory selections and the record's stored FilterSet rows. The parameters,
	 * rangeMap and observed prices stay, so the options remain available.
	 */
	public void clear() {
		data.clear();
		selectedParameters.clear();
		selectedNotes.clear();
		selectedRange.clear();

		FilterRepository.deleteFiltersSet(data.getId());
	}

	/**
	 * Must run before counts and value lists mean anything. Nothing is reset here, so repeated
	 * calls add to the existing sets and bounds.
	 */
	public void initParameters() {
		getOffers();
		extractValues();
	}

	public boolean isParamSelected(String p) {
		return selectedParameters.containsKey(p);
	}

 	/**
 	 * After clearParameters, only the selected names remain, each still holding its earlier
 	 * values. Unselected names get values from the given offers only. Offers whose params were
 	 * never parsed by extractValues are skipped.
 	 */
 	public void reExtractFilters(List<Offer> offers) {
		clearParameters();
		Offer offer;
		for(int i =0; i<offers.size(); i++) {
			offer = offers.get(i);
			if(offer.getProductFilters() == null || offer.params == null) {
				continue;
			}
			LinkedHashSet<String> values;
			for(FilterJSON element : offer.params) {
				if(parameters.containsKey(element.name)) {
					values = parameters.get(element.name);
				} else {
					values = new LinkedHashSet<>();
				}
				values.addAll(splitValues(element.values));

				parameters.put(element.name, values);

			}
		}
	}

	private List<Offer> getOffers() {

		// A vendor takes precedence over the category, and category id -25000 switches to loading
		// every offer under the parent category.
		if(!TextUtils.isEmpty(data.getVendor())) {
			offers = OfferRepository.getOffersByVendor(data.getVendor(), null);
			return offers;
		}

		if(data.getCategoryId() == -25000){
			offers = OfferRepository.getAllOffersByCategory(data.getParent(), null);
		} else {
			offers = OfferRepository.getOffersByCategory(data.getCategoryId(), null);
		}
		return offers;
	}

	/**
	 * For each offer, widens the price bounds, gathers notes, parses the parameter JSON and caches
	 * it in offer.params, then records each parameter's type, values and numeric spread.
	 */
	private void extractValues() {
		Gson gson = new Gson();
		Double price;
		for (Offer offer : offers) {

			price = 0.0;
			if (user != null && user.isLegalEntity()) {
				price = offer.getAdditionalPrice();
			} else {
				price = offer.getPrice();
			}

			if (price < minPrice) {
				minPrice = price;
			}

			if (price > maxPrice) {
				maxPrice = price;
			}

			offer.getVendor();
			//getting sales notes
			String notes = offer.getSalesNotes();
			// The contains test compares the whole note string against single notes, but splitting
			// on ";" and the set itself still drop duplicates.
			if (!TextUtils.isEmpty(notes) && !salesNotes.contains(notes)) {
				String[] spl = notes.split(";");
				salesNotes.addAll(Arrays.asList(spl));
			}

			FilterJSONList plist;

			if (offer.getProductFilters() != null) {
				plist = new FilterJSONList();
				plist = gson.fromJson(offer.getProductFilters(), FilterJSONList.class);
				offer.params = plist;

				if (!TextUtils.isEmpty(offer.getSalesNotes())) {
					LinkedHashSet<String> set = getSalesNotes(offer.getSalesNotes());
					if (set != null) {
						salesNotes.addAll(set);
					}
				}
				LinkedHashSet<String> values;
				if (plist != null && !plist.isEmpty()) {
					Range range;
					for (FilterJSON element : plist) {
						if (parameters.containsKey(element.name)) {
							values = parameters.get(element.name);
							if (values == null) {
								values = new LinkedHashSet<>();
							}
						} else {
							Timber.v("PARAMETERS NULL ");
							// The type is chosen only the first time a name is seen, from whether
							// the settings mark it for a seekbar.
							if(SettingsProvider.getInstance().isFilterSeekbar(element.name)) {
								Timber.v("DECLARING NUMBER");
								parameterType.put(element.name, "number");
							} else {
								parameterType.put(element.name, "list");
								Timber.v("DECLARING LIST");
							}
							values = new LinkedHashSet<>();
						}

						for (String val : element.values) {
							try {
								List<Double> numericValues = extractValues(val);
								if (numericValues != null && numericValues.size() > 0) {
									range = rangeMap.get(element.name);
									if (range == null) {
										range = new Range();
										rangeMap.put(element.name, range);
									}
									for (Double value : numericValues) {
										range.addValue(value);
									}
								}
							} catch (Exception e) {
								// One non-numeric value makes the type "list" for good, though
								// numbers parsed from other entries still widened the range.
								parameterType.put(element.name, "list");
							}
						}

						// Values are split on ", ", so "red, blue" gives two values.
						values.addAll(splitValues(element.values));
						parameters.put(element.name, values);
					}
				}
			}
		}
	}

	/**
	 * Example: ["red, blue", "green"] gives {red, blue, green}, with duplicates dropped and
	 * first-seen order kept.
	 */
	private LinkedHashSet<String> splitValues(List<String> values) {
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (String value : values) {
			try {
				String[] valSpl = value.split(", ");
				set.addAll(Arrays.asList(valSpl));
			} catch (Exception e) {
				Timber.e(e);
			}
		}

		return set;
	}

	/**
	 * A string made only of separators, such as ";", splits to an empty array and gives null,
	 * which the caller checks for.
	 */
	private LinkedHashSet<String> getSalesNotes(String notesString) {
		String[] spl = notesString.split(";");
		if (spl.length > 0) {
			LinkedHashSet<String> set = new LinkedHashSet<>();
			for (String note : spl) {
				set.add(note);
			}
			return set;
		}

		return null;
	}

	//metoda usuwajaca zestaw dostepnych parametrow, ktorych nie ma w danej kategorii lub dla danej oferty
	private void clearParameters() {
		HashMap<String, LinkedHashSet<String>> tempMap = new HashMap<>();

		for(Map.Entry<String, LinkedHashSet<String>> entry : selectedParameters.entrySet()) {
			tempMap.put(entry.getKey(), parameters.get(entry.getKey()));
		}

		for(Map.Entry<String, Range> entry : selectedRange.entrySet()) {
			tempMap.put(entry.getKey(), parameters.get(entry.getKey()));
		}

		parameters.clear();
		// The map object is replaced, so a map obtained earlier from getParametersMap no longer
		// follows this filter.
		parameters = tempMap;
	}

	/**
	 * Every selected name and range must match, so checks across names combine with AND, and the
	 * first failure returns false.
	 */
	private boolean checkSelectedParams(FilterJSONList params) {
		Timber.v("Check Selected Params");
		if(params.size() == 0 && (selectedParameters.size()>0 || selectedRange.size()>0)){
			return false;
		}
		boolean paramCheck;
		for(Map.Entry<String, LinkedHashSet<String>> entry : selectedParameters.entrySet()) {
			paramCheck = checkOfferParams(params, entry);
			if(!paramCheck) {
				return false;
			}
		}

		for(Map.Entry<String, Range> entry : selectedRange.entrySet()) {
			paramCheck = checkEntry(entry, params);
			if(!paramCheck) {
				return false;
			}
		}

		Timber.v("ALL PARAMETERS FIT RETURN TRUE");
		return true;
	}

	/**
	 * Passes if any numeric value of the matching element lies within min and max inclusive. With
	 * 10..20, "8, 15" passes on 15. A non-numeric value or a missing name gives false.
	 */
	private boolean checkEntry(Map.Entry<String, Range> entry, FilterJSONList params) {
		for (FilterJSON element : params) {
			if (element.name.equals(entry.getKey())) {
				for (String value : element.values) {
					try {
						List<Double> numericValues = extractValues(value);
						double v;
						for(double aa : numericValues) {
							v = aa;
							if(v >= entry.getValue().min && v <= entry.getValue().max) {
								return true;
							}
						}

					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;
	}

	//metoda porownujaca parametry
	private boolean checkOfferParams(FilterJSONList params, Map.Entry<String, LinkedHashSet<String>> entry) {
		boolean paramCheck;
		for (FilterJSON element : params) {
			if (element.name.equals(entry.getKey())) {
				paramCheck = checkOfferParam(element.values, entry.getValue());
				return paramCheck;
			}
		}
		Timber.v("PARAMETER NOT FOUND RETURN TRUE");
		return false;
	}

	/**
	 * Within one name any match is enough: "red, blue" is split and trimmed, and it passes if
	 * "red" or "blue" was selected. The selected values themselves are not trimmed.
	 */
	private boolean checkOfferParam(List<String> values, LinkedHashSet<String> filterValues) {
		for (String v : splitValues(values)) {
			if (filterValues.contains(v.trim())) {
				return true;
			}
		}

		return false;
	}

	//metoda uzupelniajaca dane tego obiektu zapisanymi parametrami filtra
	private void restoreSavedParams(long id) {
		String prodsNotesString = data.getSalesNotesList();
		if(!TextUtils.isEmpty(prodsNotesString)) {
			String[] notesSpl = prodsNotesString.split(";");
			for (String s : notesSpl) {
				selectedNotes.add(s);
			}
		}

		// Each row adds its value and records its type. A non-"list" row with min or max above 0
		// becomes a selected range, so a stored 0..0 range is not restored.
		List<FilterSet> set = FilterRepository.getFilterset(id);
		for(FilterSet s : set) {
			Timber.v("RESTORING " + s.getKey() + " " + s.getValue() + " "+s.getType());
			addSelectedParameter(s.getKey(), s.getValue());
			parameterType.put(s.getKey(), s.getType());
			if(s.getType()!= null && !s.getType().equals("list") && (s.getMin()>0 || s.getMax() >0)) {
				selectedRange.put(s.getKey(), new Range(s.getMin(), s.getMax()));
				Timber.v("PUTTING RANGE " + s.getMin() + " " + s.getMax());
			}
		}

	}

	//metoda rozdzielajaca tekst na wartosci numeryczne
	private List<Double> extractValues(String txt) {
		List<Double> list = new ArrayList<>();

		String[] spl = txt.split(", ");
		for (String s : spl) {
			list.add(Double.parseDouble(s.replace(",", ".")));
		}
		return list;
	}

}
