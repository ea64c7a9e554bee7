/*
 * Holds one page of offers along with the paging counters and a position, with offers stored by
 * integer key.
 */
package com.ib.xmlshop.data.model;

import java.util.HashMap;

public class OfferPage {
    public int page;
    public int pageCount;
    public int totalCount;
    public int position;
    /**
     * Starts as an empty map, so it is never null right after construction.
     */
    public HashMap<Integer, Offer> offers = new HashMap<>();

}
