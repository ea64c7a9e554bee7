/*
 * Keeps the server's filter description (FiltersApiJSON) next to the user's current choices
 * (SelectedFilterValues) and converts the choices to and from FilterPost JSON. While editing,
 * property choices live in each FilterProperty's selectedValues. Only getJSON copies them into
 * selectedFilterValues.properties, so getFilterNumber counts properties as of the last getJSON
 * call. Prices, the discount flag and sales notes are stored directly in selectedFilterValues.
 */
package com.ib.xmlshop.fragments.filters.model;

import com.google.gson.Gson;
import com.ib.xmlshop.fragments.filters.model.json.FilterPost;
import com.ib.xmlshop.fragments.filters.model.json.FilterValue;
import com.ib.xmlshop.fragments.filters.model.json.FiltersApiJSON;
import com.ib.xmlshop.fragments.filters.model.json.SelectedFilterValue;
import com.ib.xmlshop.fragments.filters.model.json.SelectedFilterValues;
import com.ib.xmlshop.fragments.filters.model.json.SelectedValues;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ApiFilterManager {

    private FiltersApiJSON filters;
    private SelectedFilterValues selectedFilterValues = new SelectedFilterValues();

    private Gson gson = new Gson();

    public ApiFilterManager(String response) {
        this.filters = gson.fromJson(response, FiltersApiJSON.class);
    }

    public List<FiltersApiJSON.FilterProperty> getVariants() {
        return filters.properties;
    }

    public void setSelectedMinPrice(Double min) {
        selectedFilterValues.priceMin = min;
    }

    /**
     * Prices arrive as strings. Any failure gives 0.0, including a missing prices object, since
     * the resulting NullPointerException is also caught.
     */
    public double getMinPrice() {
        try {
            return Double.parseDouble(filters.prices.priceMin);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public double getMaxPrice() {
        try {
            return Double.parseDouble(filters.prices.priceMax);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public FiltersApiJSON getFilters() {
        return filters;
    }

    public void setFilters(FiltersApiJSON filters) {
        this.filters = filters;
    }

    /**
     * A null json keeps the default selections, and a parse failure keeps the previous ones. Each
     * saved value is matched by property id and xmlId. The saved bounds are then clamped: with a
     * range of 100–500, a saved min 50 and max 800 become 100 and 500, while a saved min of 0
     * stays 0.
     */
    public void applySelectedValues(String json) {
        if (json == null) {
            return;
        }
        try {
            selectedFilterValues = gson.fromJson(json, FilterPost.class).filters;
        } catch (Exception e) {
            //ignore
        }

        //applying selected values
        for (FiltersApiJSON.FilterProperty property : filters.properties) {
            for (SelectedValues values : selectedFilterValues.properties) {
                if (property.id.equals(values.id)) {
                    for (FilterValue value : property.values) {
                        // contains relies on SelectedFilterValue equality; a new instance is built
                        // from xmlId only for this comparison.
                        if (values.values.contains(new SelectedFilterValue(value.xmlId))) {
                            property.selectedValues.add(value);
                        }
                    }
                }
            }
        }
        if (selectedFilterValues.priceMax > getMaxPrice()) {
            selectedFilterValues.priceMax = getMaxPrice();
        }
        if (selectedFilterValues.priceMin > 0 && selectedFilterValues.priceMin < getMinPrice()) {
            selectedFilterValues.priceMin = getMinPrice();
        }

    }

    public boolean isDiscountOnly() {
        return selectedFilterValues.withDiscount;
    }

    public void setSelectedMaxPrice(Double max) {
        selectedFilterValues.priceMax = max;
    }

    public Double getSelectedMinPrice() {
        return selectedFilterValues.priceMin;
    }

    public Double getSelectedMaxPrice() {
        return selectedFilterValues.priceMax;
    }

    public LinkedHashSet<String> getChosenSalesNotes() {
        return selectedFilterValues.salesNotes;
    }


    /**
     * Clears both the per-property selections and the stored prices, flag and notes.
     */
    public void reset() {
        clearProperties();
        selectedFilterValues.reset();
    }

    private void clearProperties() {
        for (FiltersApiJSON.FilterProperty property : filters.properties) {
            property.selectedValues.clear();
        }
    }

    public void setShowDiscountOnly(boolean value) {
        selectedFilterValues.withDiscount = value;

    }

    public List<String> getSalesNotes() {
        return filters.salesNotes;
    }

    public PriceInfo getPriceInfo() {
        return new PriceInfo(getMinPrice(), getMaxPrice(), getSelectedMinPrice(), getSelectedMaxPrice());
    }

    public SalesNotesInfo getSalesNotesInfo() {
        return new SalesNotesInfo(getSalesNotes(), getChosenSalesNotes());
    }

    /**
     * Rebuilds the list from scratch and keeps only properties with at least one selected value,
     * with their xmlIds in selection order.
     */
    private void saveProperties() {
        selectedFilterValues.properties.clear();
        for (FiltersApiJSON.FilterProperty property : filters.properties) {
            if (property.selectedValues.size() > 0) {
                SelectedValues selectedValues = new SelectedValues();
                selectedValues.id = property.id;
                selectedValues.type = property.type;
                selectedValues.values = new ArrayList<>();
                for (FilterValue value : property.selectedValues) {
                    selectedValues.values.add(new SelectedFilterValue(value.xmlId));
                }
                selectedFilterValues.properties.add(selectedValues);
            }
        }
    }

    /**
     * Has a side effect: it syncs the property selections into selectedFilterValues before
     * serializing.
     */
    public String getJSON() {
        saveProperties();
        FilterPost filterPost = new FilterPost(selectedFilterValues);
        return gson.toJson(filterPost);
    }


    /**
     * Counts one each for a min above the range min, a max below the range max and the discount
     * flag, plus one per sales note and one per selected property, whatever its value count. With
     * a range of 100–500, selected 150–500, discount on, 2 notes and one property with 3 values,
     * the result is 1+0+1+2+1 = 5.
     */
    public int getFilterNumber() {

        int totalFilters = 0;
        if (selectedFilterValues.priceMin > getMinPrice()) {
            totalFilters++;
        }
        if (selectedFilterValues.priceMax < getMaxPrice()) {
            totalFilters++;
        }
        if (selectedFilterValues.withDiscount) {
            totalFilters++;
        }
        totalFilters += selectedFilterValues.salesNotes.size();
        totalFilters += selectedFilterValues.properties.size();

        return totalFilters;
    }

}
