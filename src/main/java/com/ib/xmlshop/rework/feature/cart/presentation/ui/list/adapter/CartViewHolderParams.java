/*
 * Holds the display settings shared by every cart row holder: whether prices are hidden, the tag
 * color map and the order button color, all fixed at construction.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.list.adapter;

import com.ib.xmlshop.data.json.SalesNoteDesign;

import java.util.Map;

public class CartViewHolderParams {
    private final boolean priceHidden;
    /**
     * Keyed by string; the map is kept by reference, not copied.
     */
    private final Map<String, SalesNoteDesign> colorMap;
    private final int buttonColor;

    public CartViewHolderParams(boolean priceHidden, Map<String, SalesNoteDesign> colorMap, int buttonColor) {
        this.priceHidden = priceHidden;
        this.colorMap = colorMap;
        this.buttonColor = buttonColor;
    }

    public boolean isPriceHidden() {
        return priceHidden;
    }

    public Map<String, SalesNoteDesign> getColorMap() {
        return colorMap;
    }

    public int getButtonColor() {
        return buttonColor;
    }
}
