/*
 * Mutable holder for the user's chosen filters: price bounds, sales notes, a discount flag and the
 * chosen values per property.
 */
package com.ib.xmlshop.fragments.filters.model.json;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectedFilterValues {

    public double priceMin;
    public double priceMax;
    public LinkedHashSet<String> salesNotes = new LinkedHashSet<>();
    public boolean withDiscount = false;
    public List<SelectedValues> properties = new ArrayList<>();

    /**
     * Clears in place, so holders of this same instance see the reset. The values match the field
     * initialisers.
     */
    public void reset(){
        priceMin = 0;
        priceMax = 0;
        salesNotes.clear();
        withDiscount = false;
        properties.clear();
    }
}
