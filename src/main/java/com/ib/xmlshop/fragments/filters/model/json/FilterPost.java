/*
 * Wraps a SelectedFilterValues instance under one public field named filters.
 */
package com.ib.xmlshop.fragments.filters.model.json;

public class FilterPost {
    public SelectedFilterValues filters;

    public FilterPost(SelectedFilterValues values) {
        this.filters = values;
    }
}
