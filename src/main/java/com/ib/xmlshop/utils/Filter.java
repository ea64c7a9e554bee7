/*
 * Returns the offers that pass every enabled criterion, keeping their input order. Each criterion
 * has its own switch; a disabled one always passes, so with every switch false the result is a new
 * list holding all input offers.
 */
package com.ib.xmlshop.utils;

import com.ib.xmlshop.data.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private boolean priceFilter;
    private Double minPrice;
    private Double maxPrice;

    private boolean saleFilter;

    private boolean saleVendor;
    private ArrayList<String> vendors;

    private boolean salesNotesFilter;
    private ArrayList<String> salesNotes;


    /**
     * The vendor and sales-note lists are stored by reference, not copied.
     */
    public Filter(boolean priceFilter, Double minPrice, Double maxPrice, boolean saleFilter,
                  boolean saleVendor, ArrayList<String> vendors, boolean salesNotesFilter, ArrayList<String> salesNotes) {
        this.priceFilter = priceFilter;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.saleFilter = saleFilter;
        this.saleVendor = saleVendor;
        this.vendors = vendors;

        this.salesNotesFilter = salesNotesFilter;
        this.salesNotes = salesNotes;
    }

    public List<Offer> filterOffers(List<Offer> items) {
        List<Offer> filterItems = new ArrayList<>();
        boolean price;
        boolean vendor;
        boolean sale;
        boolean salesNote;

        for (int i = 0, size = items.size(); i < size; i++) {
            Offer item = items.get(i);
            price = true;
            vendor = true;
            sale = true;
            salesNote = true;

            // When priceFilter is set, minPrice, maxPrice and every offer price must be non-null,
            // because the comparison unboxes them.
            if (priceFilter){
                final Double itemPrice = item.getPrice();
                // Both bounds are inclusive; with min 100 and max 500, prices 100 and 500 pass and
                // 500.01 fails.
                price = minPrice <= itemPrice && itemPrice <= maxPrice;
            }

            if (saleFilter){
                // An offer counts as on sale only when it has a non-empty old price.
                sale = item.getOldPrice() != null
                        && item.getOldPrice() != ""
                        && item.getOldPrice().length() != 0;
            }

            if (saleVendor) {
                // The vendor is trimmed and then matched exactly and case-sensitively; "  Foo "
                // matches "Foo" but not "foo".
                vendor = vendors.contains(item.getVendor().trim());
            }

            if (salesNotesFilter) {
                // The same trimmed exact match is used, so an enabled filter with an empty list
                // rejects every offer.
                salesNote = salesNotes.contains(item.getSalesNotes().trim());
            }

            // An offer is kept only when all four checks pass.
            if (price && sale && vendor && salesNote){
                filterItems.add(item);
            }
        }

        return filterItems;
    }
}
