/*
 * Pairs the available sales notes with the chosen set. The two-argument constructor stores the
 * given references, so the set is the manager's own chosen set.
 */
package com.ib.xmlshop.fragments.filters.model;

import java.util.LinkedHashSet;
import java.util.List;

public class SalesNotesInfo {

    public SalesNotesInfo() {

    }

    public SalesNotesInfo(List<String> list, LinkedHashSet<String> set) {
        salesNotes = list;
        selectedSalesNotes = set;
    }


    public List<String> salesNotes;

    public LinkedHashSet<String> selectedSalesNotes = new LinkedHashSet<>();
}
