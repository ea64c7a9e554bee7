/*
 * Carries the options a buyer picked for a product and renders them as text. It keeps option title
 * to chosen value pairs plus a list of additional OptionVariant items. Both collections start
 * empty, so the renderers still work when nothing was chosen.
 */
package com.ib.xmlshop.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedParameters implements Serializable {
    private Map<String, String> selectedOptionsMap = new HashMap<>();
    private List<OptionVariant> selectedAdditionals = new ArrayList<>();

    /**
     * A null argument keeps the empty default instead of storing null. Non-null collections are
     * stored as given.
     */
    public SelectedParameters(Map<String, String> selectedOptionsMap, List<OptionVariant> selectedAdditionals) {
        if(selectedOptionsMap != null)
            this.selectedOptionsMap = selectedOptionsMap;
        if(selectedAdditionals != null)
            this.selectedAdditionals = selectedAdditionals;
    }

    public Map<String, String> getSelectedOptionsMap() {
        return selectedOptionsMap;
    }

    /**
     * Unlike the constructor, this stores the argument as it is, including null.
     */
    public void setSelectedOptionsMap(Map<String, String> selectedOptionsMap) {
        this.selectedOptionsMap = selectedOptionsMap;
    }

    public void setSelectedAdditionals(List<OptionVariant> selectedAdditionals) {
        this.selectedAdditionals = selectedAdditionals;
    }

    public List<OptionVariant> getSelectedAdditionals() {
        return selectedAdditionals;
    }

    /**
     * Writes one "title: value" line per selected option, then one line per additional. Options
     * appear in the iteration order of the stored map.
     */
    public String toCartOfferView() {
        StringBuilder sb = new StringBuilder();
        for (String optionTitle : selectedOptionsMap.keySet()) {
            sb.append(optionTitle);
            sb.append(": ");
            sb.append(selectedOptionsMap.get(optionTitle));
            sb.append("\n");
        }

        for (OptionVariant optionVariant : selectedAdditionals) {
           sb.append(optionVariant.toNamePriceCurrencyString());
            sb.append("\n");

        }

        // Trailing newlines are removed. Two options give "A: 1\nB: 2" with no final break, and no
        // selections give an empty string.
        while (sb.toString().endsWith("\n")) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();

    }

    /**
     * Puts the same items as toCartOfferView on one line, separated by ", ". first suppresses the
     * separator before the first item, whichever collection supplies it. For options {Size: M} and
     * no additionals, the result is "Size: M".
     */
    String toRequestOfferView(){
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String optionTitle : selectedOptionsMap.keySet()) {
            if(!first){
                sb.append(", ");
            }else {
                first=false;
            }
            sb.append(optionTitle);
            sb.append(": ");
            sb.append(selectedOptionsMap.get(optionTitle));
        }

        for (OptionVariant optionVariant : selectedAdditionals) {
            if(!first){
                sb.append(", ");
            }else {
                first=false;
            }
            sb.append(optionVariant.toNamePriceCurrencyString());
        }

        return sb.toString();

    }

    @Override
    public String toString() {
        return "SelectedParameters{" +
                "selectedOptionsMap=" + selectedOptionsMap +
                ", selectedAdditionals=" + selectedAdditionals +
                '}';
    }
}
