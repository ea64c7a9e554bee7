package com.ib.xmlshop.fragments.filters.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One chosen value of a filter property, posted as {"XML_ID": ...}. Equality is by xmlId, so a
 * saved selection can be matched against the values of a fresh filter list.
 */
public class SelectedFilterValue {
    @SerializedName("XML_ID")
    public String xmlId;

    public SelectedFilterValue() {

    }

    public SelectedFilterValue(String xmlId) {
        this.xmlId = xmlId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectedFilterValue value = (SelectedFilterValue) o;
        return Objects.equals(xmlId, value.xmlId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(xmlId);
    }
}
