/*
 * Groups an offer's selectable options with the list of additional variants that can be added to
 * it.
 */
package com.ib.xmlshop.data.model;

import java.util.List;

public class OfferOptions {
    /**
     * Public and without a default value, so both lists stay null until assigned, for example by
     * deserialisation.
     */
    public List<OfferOption> options;
    public List<OptionVariant> additions;

    public OfferOptions() {
    }

    public List<OfferOption> getOptions() {
        return options;
    }

    public List<OptionVariant> getAdditions() {
        return additions;
    }

    @Override
    public String toString() {
        return "OfferOptions{" +
                "options=" + options +
                ", additions=" + additions +
                '}';
    }
}
