package com.ib.xmlshop.rework.feature.quantitypicker.presentation.model;

/**
 * What the quantity picker needs about one offer: ids for the change request, the allowed range
 * and step, the unit and name to show, and the current quantity.
 */
public class QuantityDialogParams {

    private final String id;
    private final String sku;
    private final double min;
    private double max;
    private final double step;
    private final String measure;
    private final String name;
    private final double count;

    public QuantityDialogParams(String id, String sku, double min, double max, double step,
                                String measure, String name, double count) {
        this.id = id;
        this.sku = sku;
        this.min = min;
        this.max = max;
        this.step = step;
        this.measure = measure;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getStep() {
        return step;
    }

    public String getMeasure() {
        return measure;
    }

    public String getName() {
        return name;
    }

    public double getCount() {
        return count;
    }
}
