/*
 * Gson target for the filter description response: an optional price range, a list of sales notes
 * and a list of properties. Each property carries its selectable values and a set the app fills
 * with the user's picks.
 */
package com.ib.xmlshop.fragments.filters.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class FiltersApiJSON {

    public static class Prices {
        /**
         * Kept as strings exactly as received; nothing here parses them into numbers.
         */
        public String priceMin;
        public String priceMax;
    }

    public static class FilterProperty {
        @SerializedName("VALUES")
        public List<FilterValue> values = new ArrayList<>();
        /* used by program */
        public LinkedHashSet<FilterValue> selectedValues = new LinkedHashSet<>();
        @SerializedName("SORT")
        public String sort;
        @SerializedName("NAME")
        public String name;
        @SerializedName("ID")
        public String id;
        @SerializedName("TYPE")
        public String type;
        @SerializedName("DISPLAY_TYPE")
        public String displayType;
    }

    public Prices prices;
    @SerializedName("sales_notes")
    public List<String> salesNotes = new ArrayList<>();
    /**
     * No SerializedName, so the JSON key is the field name itself.
     */
    public List<FilterProperty> properties = new ArrayList<>();
}
