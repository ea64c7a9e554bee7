/*
 * Snapshot of the allowed price range and the selected bounds, built by
 * ApiFilterManager.getPriceInfo. The selected Double values are unboxed to double when passed to
 * this constructor.
 */
package com.ib.xmlshop.fragments.filters.model;

public class PriceInfo {

    public PriceInfo(double min, double max, double selectedMin, double selectedMax) {
        this.priceMin = min;
        this.priceMax = max;
        this.selectedPriceMin = selectedMin;
        this.selectedPriceMax = selectedMax;
    }

    public double priceMin;

    public double priceMax;

    public double selectedPriceMin;

    public double selectedPriceMax;

    @Override
    public String toString() {
        return "PriceInfo{" +
                "priceMin=" + priceMin +
                ", priceMax=" + priceMax +
                ", selectedPriceMin=" + selectedPriceMin +
                ", selectedPriceMax=" + selectedPriceMax +
                '}';
    }
}
