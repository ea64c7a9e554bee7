package com.ib.xmlshop.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of an offer in the older options form, e.g. "Size" with its variants. Read by Gson
 * from the "options" list of OfferOptions.
 */
public class OfferOption {
    String name;
    List<OptionVariant> variants;

    public String getName() {
        return name;
    }

    /**
     * Never null: an option without variants gives an empty list.
     */
    public List<OptionVariant> getVariants() {
        if (variants == null) {
            variants = new ArrayList<>();
        }
        return variants;
    }
}
