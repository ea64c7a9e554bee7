/*
 * Filter settings persisted through DBFlow. A Filters row holds a category id, a parent id, a
 * price range, four boolean flags and two text fields. Filters$Adapter reads and writes the
 * package-private fields directly, while other code uses the getters and setters. clear resets the
 * price and flag settings, and the copy constructor clones everything except id.
 */
package com.ib.xmlshop.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Filters extends BaseModel {

    public boolean isParameterFilter() {
        return parameterFilter;
    }

    public void setParameterFilter(boolean parameterFilter) {
        this.parameterFilter = parameterFilter;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    /**
     * Null until the row is inserted; Filters$Adapter treats only a positive id as an existing
     * row.
     */
    Long id;

    long categoryId;

    long parent;

    double minPrice;

    double maxPrice;

    boolean sale;

    boolean salesNotes;

    boolean priceFilter;

    String salesNotesList;

    String vendor;

    boolean parameterFilter;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isSalesNotes() {
        return salesNotes;
    }

    public void setSalesNotes(boolean salesNotes) {
        this.salesNotes = salesNotes;
    }

    public boolean isPriceFilter() {
        return priceFilter;
    }

    public void setPriceFilter(boolean priceFilter) {
        this.priceFilter = priceFilter;
    }

    /**
     * Resets both prices to 0, three flags to false, and salesNotesList to an empty string rather
     * than null. categoryId, parent, vendor, parameterFilter and id keep their values.
     */
    public void clear() {
        this.minPrice = 0;
        this.maxPrice = 0;
        this.sale = false;
        this.salesNotes = false;
        this.priceFilter = false;
        this.salesNotesList = "";
    }

    public String getSalesNotesList() {
        return salesNotesList;
    }

    public void setSalesNotesList(String salesNotesList) {
        this.salesNotesList = salesNotesList;
    }

    public Filters() {

    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Copies every field except id, so the new object has a null id and Filters$Adapter.exists
     * reports it as not stored.
     */
    public Filters(Filters filters){
        this.categoryId = filters.categoryId;
        this.parent = filters.parent;
        this.maxPrice = filters.maxPrice;
        this.minPrice = filters.minPrice;
        this.salesNotesList = filters.salesNotesList;
        this.salesNotes = filters.salesNotes;
        this.sale = filters.sale;
        this.parameterFilter = filters.parameterFilter;
        this.priceFilter = filters.priceFilter;
        this.vendor = filters.vendor;
    }
}
