/*
 * Holds one filter option that Gson maps from upper-case JSON keys. It compares by name, XML id
 * and sort, so equal options collapse in hash-based sets.
 */
package com.ib.xmlshop.fragments.filters.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FilterValue {
    @SerializedName("SORT")
    public String sort = "";
    @SerializedName("XML_ID")
    public String xmlId;
    @SerializedName("NAME")
    public String name;

    public FilterValue() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this checks getClass, a subclass instance never equals a plain FilterValue.
        if (o == null || getClass() != o.getClass()) return false;
        FilterValue value = (FilterValue) o;

        return Objects.equals(name, value.name) &&
                Objects.equals(xmlId, value.xmlId) &&
                Objects.equals(sort, value.sort);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, xmlId, sort);
    }
}
