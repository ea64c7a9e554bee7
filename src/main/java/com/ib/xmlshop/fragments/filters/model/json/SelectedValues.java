/*
 * Links a property's ID and TYPE to the values chosen for it, written by Gson under upper-case
 * keys.
 */
package com.ib.xmlshop.fragments.filters.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SelectedValues {
    @SerializedName("ID")
    public String id;
    @SerializedName("TYPE")
    public String type;
    @SerializedName("VALUES")
    public List<SelectedFilterValue> values = new ArrayList<>();
}
